/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.ControllerAware;
import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.AbstractVIIParser;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.governikus.utils.secutils.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads an OSCI message and checks its XML signatures with the JDK. */
public class OSCIParser extends AbstractVIIParser<OSCIDocument, OSCIDocumentEntry>
        implements ControllerAware<OSCIController, OSCIPlugIn, OSCIParser> {
    private OSCIController controller;
    private Document document;

    public OSCIParser(VIIConfiguration vii) {
        super(vii);
    }

    @Override
    public boolean canOpen(SourceDocument source) {
        if (!(source instanceof OSCIDocument)) {
            return false;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            SecurityUtils.protectFactoryAgainstXXE(dbf);
            document = dbf.newDocumentBuilder().parse(source.signatureFile);
        } catch (Exception e) {
            return false;
        }
        currentSource = (OSCIDocument) source;
        return true;
    }

    @Override
    public void parse(VIIDocumentEntry parent) {
        currentDocumentEntry = new OSCIDocumentEntry(null);
        currentDocumentEntry.setFilename(currentSource.signatureFile.getName());
        currentDocumentEntry.setCachedFile(currentSource.signatureFile);
        parent.addDocumentEntry(currentDocumentEntry);
        NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        for (int i = 0; i < signatures.getLength(); i++) {
            Element signature = (Element) signatures.item(i);
            boolean transport = inHeader(signature);
            if (transport && controller != null && !controller.isProcessingOfOSCITransportSignatureDesired()) {
                continue;
            }
            X509Certificate cert = certificateOf(signature);
            if (cert == null) {
                if (transport && controller != null && controller.doFailForMissingOSCITransportSignatureCertificate()) {
                    currentDocumentEntry.setCumulated(Signal.RED);
                }
                continue;
            }
            OSCISignatureEntry entry = new OSCISignatureEntry(null);
            entry.setIntegrity(verify(signature, cert) ? Signal.GREEN : Signal.RED);
            if (transport) {
                entry.setAuthor(new TransportSignatureCertEntry(entry, new Certificate(cert)));
                currentDocumentEntry.addSignatureEntry(entry);
            } else {
                entry.setAuthor(new VIICertEntry(entry, new Certificate(cert)));
                Element content = (Element) signature.getParentNode();
                OSCIAttachmentEntry contentEntry = new OSCIAttachmentEntry(null);
                contentEntry.setFilename(content.hasAttribute("Id") ? content.getAttribute("Id") : content.getLocalName());
                contentEntry.addSignatureEntry(entry);
                currentDocumentEntry.addDocumentEntry(contentEntry);
            }
        }
    }

    private static boolean inHeader(Node node) {
        for (Node n = node.getParentNode(); n != null; n = n.getParentNode()) {
            if ("Header".equals(n.getLocalName())) {
                return true;
            }
        }
        return false;
    }

    private static X509Certificate certificateOf(Element signature) {
        NodeList certs = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
        if (certs.getLength() == 0) {
            return null;
        }
        try {
            byte[] der = Base64.getMimeDecoder().decode(certs.item(0).getTextContent().trim());
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    private boolean verify(Element signature, X509Certificate cert) {
        try {
            DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), signature);
            NodeList all = document.getElementsByTagNameNS("*", "*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                if (e.hasAttribute("Id")) {
                    context.setIdAttributeNS(e, null, "Id");
                }
            }
            XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            return xmlSignature.validate(context);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setController(OSCIController controller) {
        this.controller = controller;
    }

    @Override
    public OSCIController getController() {
        return controller;
    }
}
