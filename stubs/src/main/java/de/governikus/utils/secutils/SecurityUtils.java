/* Stand-in for the security utilities library; not the library itself. */
package de.governikus.utils.secutils;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtils {

    /** No DOCTYPE, no external entities, no XInclude, secure processing; namespace awareness is left alone. */
    public static void protectFactoryAgainstXXE(DocumentBuilderFactory dbf) {
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
    }
}
