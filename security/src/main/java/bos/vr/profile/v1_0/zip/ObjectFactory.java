package bos.vr.profile.v1_0.zip;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for the bos.vr.profile.v1_0.zip package.
 */
@XmlRegistry
public class ObjectFactory {

}
