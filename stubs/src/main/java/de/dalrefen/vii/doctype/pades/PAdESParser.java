/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.pades;

import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.doctype.AbstractVIIParser;
import de.dalrefen.vii.doctype.FileDocument;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cms.CMSParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/** Reads a PDF with PDFBox and checks each signature over its byte ranges. */
public class PAdESParser extends AbstractVIIParser<PAdESDocument, PAdESDocumentEntry> {

    public PAdESParser(VIIConfiguration vii) {
        super(vii);
    }

    @Override
    public boolean canOpen(SourceDocument source) {
        if (!(source instanceof PAdESDocument || source instanceof FileDocument)) {
            return false;
        }
        try (PDDocument doc = Loader.loadPDF(source.signatureFile)) {
            currentSource = new PAdESDocument(source.signatureFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void parse(VIIDocumentEntry parent) throws Exception {
        currentDocumentEntry = new PAdESDocumentEntry(null);
        currentDocumentEntry.setFilename(currentSource.signatureFile.getName());
        currentDocumentEntry.setCachedFile(currentSource.signatureFile);
        byte[] pdf = Files.readAllBytes(currentSource.signatureFile.toPath());
        List<PDSignature> signatures;
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            signatures = new ArrayList<>(doc.getSignatureDictionaries());
        }
        signatures.sort(Comparator.comparingInt(s -> s.getByteRange()[1]));
        for (PDSignature sig : signatures) {
            PAdESRevisionEntry revision = new PAdESRevisionEntry(null);
            revision.setFilename(currentDocumentEntry.getFilename());
            CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdf)),
                    sig.getContents(pdf));
            for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
                VIISignatureEntry entry = CMSParser.signatureEntry(signedData, signer);
                if (entry.getSigningTime() == null && sig.getSignDate() != null) {
                    entry.setSigningTime(sig.getSignDate().getTime());
                }
                revision.addSignatureEntry(entry);
            }
            currentDocumentEntry.addDocumentEntry(revision);
        }
        if (!signatures.isEmpty()) {
            int[] range = signatures.get(signatures.size() - 1).getByteRange();
            currentDocumentEntry.addCumulatedReason((long) range[2] + range[3] == pdf.length
                    ? PAdESSignalReasons.WHOLE_DOC_SIGNED_REASON : PAdESSignalReasons.NOT_WHOLE_DOC_SIGNED_REASON);
        }
        parent.addDocumentEntry(currentDocumentEntry);
    }
}
