/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.cms;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.ControllerAware;
import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReasons;
import de.dalrefen.vii.doctype.AbstractVIIParser;
import de.dalrefen.vii.doctype.FileDocument;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/** Reads a CMS signature with BouncyCastle and checks each signer. */
public class CMSParser extends AbstractVIIParser<CMSDocument, CMSDocumentEntry>
        implements ControllerAware<VIIController, CMSPlugIn, CMSParser> {
    private VIIController controller;
    private CMSSignedData signedData;

    public CMSParser(VIIConfiguration vii) {
        super(vii);
    }

    @Override
    public boolean canOpen(SourceDocument source) {
        if (source instanceof FileDocument) {
            source = new CMSDocument(source.signatureFile, null);
        }
        if (!(source instanceof CMSDocument)) {
            return false;
        }
        try {
            signedData = new CMSSignedData(Files.readAllBytes(source.signatureFile.toPath()));
        } catch (Exception e) {
            return false;
        }
        currentSource = (CMSDocument) source;
        return true;
    }

    @Override
    public void parse(VIIDocumentEntry parent) throws Exception {
        File signature = currentSource.signatureFile;
        currentDocumentEntry = new CMSDocumentEntry(null);
        currentDocumentEntry.setFilename(signature.getName());
        currentDocumentEntry.setCachedFile(signature);
        parent.addDocumentEntry(currentDocumentEntry);
        boolean detached = signedData.getSignedContent() == null;
        currentDocumentEntry.setDetached(detached);
        byte[] content = null;
        if (!detached) {
            content = (byte[]) signedData.getSignedContent().getContent();
        } else {
            File contentFile = currentSource.contentFile;
            if (contentFile == null && controller instanceof CMSController) {
                for (File candidate : ((CMSController) controller).getContentFileCandidates(signature)) {
                    if (candidate.exists()) {
                        contentFile = candidate;
                        break;
                    }
                }
            }
            if (contentFile != null) {
                currentDocumentEntry.setContentFile(contentFile);
                content = Files.readAllBytes(contentFile.toPath());
                signedData = new CMSSignedData(new CMSProcessableByteArray(content), signedData.getEncoded());
            }
        }
        if (content == null) {
            currentDocumentEntry.addCumulatedReason(SignalReasons.INT_NO_CONTENTyellow);
            currentDocumentEntry.setCumulated(Signal.YELLOW);
            return;
        }
        for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
            currentDocumentEntry.addSignatureEntry(signatureEntry(signedData, signer));
        }
        if (!detached && tempFileManager != null) {
            String name = signature.getName();
            File inner = tempFileManager.createNewTempFile(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            Files.write(inner.toPath(), content);
            vii.processInnerContent(inner, currentDocumentEntry, tempFileManager);
        }
    }

    /** A signature entry for signer: integrity GREEN when it verifies with its certificate, else RED. */
    @SuppressWarnings("unchecked")
    public static VIISignatureEntry signatureEntry(CMSSignedData signedData, SignerInformation signer) {
        VIISignatureEntry entry = new VIISignatureEntry(null);
        entry.setIntegrity(Signal.RED);
        Attribute time = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.signingTime);
        if (time != null) {
            ASN1Encodable value = time.getAttrValues().getObjectAt(0);
            entry.setSigningTime(Time.getInstance(value).getDate());
        }
        for (Object o : signedData.getCertificates().getMatches(signer.getSID())) {
            try {
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) o);
                entry.setAuthor(new VIICertEntry(entry, new Certificate(cert)));
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    entry.setIntegrity(Signal.GREEN);
                }
            } catch (Exception e) {
                // integrity stays RED
            }
            break;
        }
        return entry;
    }

    @Override
    public void setController(VIIController controller) {
        this.controller = controller;
    }

    @Override
    public VIIController getController() {
        return controller;
    }
}
