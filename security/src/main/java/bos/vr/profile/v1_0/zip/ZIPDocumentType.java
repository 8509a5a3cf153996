/*
 * Binds the zip profile's single document-type URN to a Java constant for JAXB, and converts
 * between the constant and its URN string in both directions.
 */
package bos.vr.profile.v1_0.zip;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für ZIPDocumentType.
 */
@XmlType(name = "ZIPDocumentType", namespace = "urn:bos:vr:profile:v1.0:zip")
@XmlEnum
public enum ZIPDocumentType {

	@XmlEnumValue("urn:bos:vr:profile:v1.0:zip:documenttype")
	DOCUMENTTYPE("urn:bos:vr:profile:v1.0:zip:documenttype");
	private final String value;

	ZIPDocumentType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Any string that matches no constant's URN, null included, falls through the loop and throws
	 * IllegalArgumentException.
	 */
	public static ZIPDocumentType fromValue(String v) {
		for (ZIPDocumentType c : ZIPDocumentType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
