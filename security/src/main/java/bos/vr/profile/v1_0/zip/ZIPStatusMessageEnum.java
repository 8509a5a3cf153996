/*
 * Binds the zip profile's single status-reason URN, for a CMS entry without content, to a Java
 * constant for JAXB; value() and fromValue convert between the constant and its URN string.
 */
package bos.vr.profile.v1_0.zip;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für ZIPStatusMessageEnum.
 */
@XmlType(name = "ZIPStatusMessageEnum", namespace = "urn:bos:vr:profile:v1.0:zip")
@XmlEnum
public enum ZIPStatusMessageEnum {

	@XmlEnumValue("urn:bos:vr:profile:v1.0:zip:statusreason:cmsentrywithoutcontent")
	CMSENTRYWITHOUTCONTENT("urn:bos:vr:profile:v1.0:zip:statusreason:cmsentrywithoutcontent");
	private final String value;

	ZIPStatusMessageEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Strings must match exactly, so a difference in case or whitespace, or null, throws
	 * IllegalArgumentException.
	 */
	public static ZIPStatusMessageEnum fromValue(String v) {
		for (ZIPStatusMessageEnum c : ZIPStatusMessageEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
