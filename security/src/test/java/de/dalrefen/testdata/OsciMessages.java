/*
 * Builds small OSCI messages as SOAP 1.2 envelopes and writes them to files for tests. The message
 * is assembled as a namespace-aware DOM and then optionally signed twice with XML Signature. First
 * comes an enveloped author signature inside the content element, then a transport signature in
 * the header over the whole body. Because of this order, the transport signature covers both the
 * author signature and any tampering, so tampering breaks only the author signature.
 */
package de.dalrefen.testdata;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** OSCI messages made with the JDK's XMLSignatureFactory: a SOAP envelope, content elements in the body. */
public final class OsciMessages {
    private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    private static final String OSCI = "http://www.osci.de/2002/04/osci";

    private OsciMessages() {
    }

    /**
     * A message with one content element, signed by the author when author is set (its text changed
     * afterwards when tampered), and a transport signature over the body when transport is set.
     */
    public static File message(File dir, String name, KeyPair transportKeys, X509Certificate transport, KeyPair authorKeys,
            X509Certificate author, boolean tampered) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().newDocument();
        Element env = doc.createElementNS(SOAP, "soap:Envelope");
        doc.appendChild(env);
        // The namespace declarations are set explicitly, so both prefixes are declared on the root
        // element when serialized.
        env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soap", SOAP);
        env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:osci", OSCI);
        Element header = doc.createElementNS(SOAP, "soap:Header");
        env.appendChild(header);
        header.appendChild(doc.createElementNS(OSCI, "osci:ControlBlock"));
        Element body = doc.createElementNS(SOAP, "soap:Body");
        // setIdAttributeNS registers Id as an ID attribute, which the signer needs to resolve the
        // fragment references #body and #schriftsatz.
        body.setAttributeNS(null, "Id", "body");
        body.setIdAttributeNS(null, "Id", true);
        env.appendChild(body);
        Element content = doc.createElementNS(OSCI, "osci:Content");
        content.setAttributeNS(null, "Id", "schriftsatz");
        content.setIdAttributeNS(null, "Id", true);
        content.appendChild(doc.createElementNS(OSCI, "osci:Data")).setTextContent("Klage wegen Forderung");
        body.appendChild(content);
        // The author signature is appended inside content, and the enveloped transform lets it
        // cover its own parent element.
        if (author != null) {
            sign(content, "#schriftsatz", authorKeys, author, true);
            if (tampered) {
                // The text is changed after signing, so the digest of #schriftsatz no longer
                // matches. getFirstChild is the Data element, whose text is replaced.
                content.getFirstChild().setTextContent("Klage wegen anderer Forderung");
            }
        }
        if (transport != null) {
            // Signing the body from the header comes after the author signature and any tampering,
            // so the transport signature stays valid over the final body.
            sign(header, "#body", transportKeys, transport, false);
        }
        File f = new File(dir, name);
        // The default transformer writes the DOM as built; adding whitespace inside the signed
        // elements would change the canonicalized content.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(f));
        return f;
    }

    /**
     * Builds one RSA-SHA256 signature over a single SHA-256 reference to uri, using exclusive
     * canonicalization, and appends it as the last child of parent. The signer's certificate goes
     * into KeyInfo as X509Data.
     */
    private static void sign(Element parent, String uri, KeyPair keys, X509Certificate cert, boolean enveloped) throws Exception {
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        // When enveloped is set, the signature's own element is removed before digesting, which is
        // needed when it sits inside the referenced element. The header signature lies outside the
        // body, so it needs only canonicalization.
        List<Transform> transforms = enveloped
                ? List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null))
                : List.of(f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
        Reference ref = f.newReference(uri, f.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null);
        SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
        KeyInfoFactory kif = f.getKeyInfoFactory();
        f.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newX509Data(List.of(cert)))))
                .sign(new DOMSignContext(keys.getPrivate(), parent));
    }
}
