/*
 * Unit tests for three small metadata model types. They cover the lookup of a MessageResult by
 * state name, the Visitenkarte round trip from a BusinessCard to a DOM document and back, and
 * reading a Nachricht from XML. No server or verification is involved.
 */
package de.dalrefen.metadatacontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.dalrefen.businesscard.BCKey;
import de.dalrefen.businesscard.BusinessCard;
import de.dalrefen.xml.XML;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class MetadataModelTest {

    @Test
    void messageResultKeysByState() {
        // The lookup is exact and case-sensitive: the full name valid_gueltig matches, while VALID
        // yields UNKNOWN. Null has its own result, UNDEFINED, rather than UNKNOWN.
        assertEquals(MessageResult.VALID, MessageResult.keyForName("valid_gueltig"));
        assertEquals(MessageResult.UNKNOWN, MessageResult.keyForName("VALID"));
        assertEquals(MessageResult.UNDEFINED, MessageResult.keyForName(null));
    }

    @Test
    void visitenkarteFromBusinessCardToXmlAndBack() {
        BusinessCard bc = new BusinessCard();
        bc.set(BCKey.ORGANIZATION, "Amtsgericht Musterstadt");
        bc.set(BCKey.EMAIL, "poststelle@ag.example");
        bc.set(BCKey.USER_ID, "DE.Justiz.1234");
        bc.set(BCKey.CELLPHONE, "0170 1234567");
        // No NAME is set on the card, and the round trip below checks how that comes back.
        Document doc = new Visitenkarte(bc).getDocument();
        assertEquals("Visitenkarte", doc.getDocumentElement().getNodeName());
        // The XML element for the e-mail key is named E-Mail.
        assertEquals("poststelle@ag.example", doc.getElementsByTagName("E-Mail").item(0).getTextContent());
        Visitenkarte back = Visitenkarte.getObjectFromDocument(doc);
        assertEquals("Amtsgericht Musterstadt", back.getOrganisation());
        assertEquals("DE.Justiz.1234", back.getNutzerID());
        assertEquals("0170 1234567", back.getMobiltelefon());
        // A field that was never set comes back as an empty string, not as null.
        assertEquals("", back.getName());
    }

    @Test
    void nachrichtReadFromXml() throws Exception {
        String xml = "<Nachricht><Nachrichtentyp>Klage</Nachrichtentyp><AbsenderAktenzeichen>1 C 2/26</AbsenderAktenzeichen>"
                + "<Betreff>Mahnsache</Betreff></Nachricht>";
        Nachricht n = Nachricht.getObjectFromDocument(XML.fromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        assertEquals("Klage", n.getNachrichtentyp());
        assertEquals("1 C 2/26", n.getAbsenderAktenzeichen());
        assertEquals("Mahnsache", n.getBetreff());
        // A missing element is read as an empty string, whereas a document whose root is not
        // Nachricht yields null.
        assertEquals("", n.getFreiText());
        assertNull(Nachricht.getObjectFromDocument(XML.fromStream(new ByteArrayInputStream("<Other/>".getBytes(StandardCharsets.UTF_8)))));
        // XML.fromStream must parse namespace-aware; otherwise the namespace URI of a prefixed
        // root would be null.
        assertEquals("urn:x", XML.fromStream(new ByteArrayInputStream("<x:a xmlns:x='urn:x'/>".getBytes())).getDocumentElement().getNamespaceURI());
    }
}
