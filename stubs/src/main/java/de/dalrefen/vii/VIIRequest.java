/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.unparsable.UnparsableParser;
import de.dalrefen.vii.doctype.x509.X509Controller;
import de.dalrefen.vii.doctype.x509.X509DocumentEntry;
import de.dalrefen.vii.validate.CertificateDatePair;
import de.dalrefen.vii.xkms.ErroneousXKMSValidateResponse;
import de.dalrefen.vii.xkms.XKMSException;
import de.dalrefen.vii.xkms.XKMSValidateResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** The sources of one verification; perform() parses, validates and aggregates them. */
public class VIIRequest {
    private final VII vii;
    private final List<SourceDocument> sources = new ArrayList<>();
    private final List<VIIPlugIn<?>> plugIns = new ArrayList<>();

    VIIRequest(VII vii) {
        this.vii = vii;
    }

    public void add(SourceDocument source) {
        sources.add(source);
        plugIns.add(vii.getPlugInFor(source));
    }

    public void addAs(SourceDocument source, String plugInName) {
        VIIPlugIn<?> p = vii.getPlugInForName(plugInName);
        if (p == null) {
            throw new IllegalArgumentException("no plug-in " + plugInName);
        }
        sources.add(source);
        plugIns.add(p);
    }

    public VIIResponse perform() {
        VIIResponse response = new VIIResponse();
        VIITempFileManager manager = vii.getTempFileManager();
        for (int i = 0; i < sources.size(); i++) {
            try {
                plugIns.get(i).newParser(sources.get(i), manager).parse(response);
            } catch (Exception e) {
                new UnparsableParser(vii, sources.get(i)).parse(response);
            }
        }
        validate(response);
        for (VIIDocumentEntry doc : response.getDocumentChilds()) {
            vii.getAggregatorFor(doc).aggregateResults(doc);
            response.setCumulated(Signal.max(response.getCumulated(), doc.getCumulated()));
            response.addCumulatedReasons(doc.getCumulatedReasons());
        }
        return response;
    }

    private void validate(VIIResponse response) {
        Map<VIICertEntry, CertificateDatePair> pairs = new LinkedHashMap<>();
        for (VIICertEntry cert : certEntries(response, new ArrayList<>())) {
            if (!vii.getController().isValidationDesired(cert)) {
                continue;
            }
            VIISignatureEntry sig = cert.getParent() instanceof VIISignatureEntry ? (VIISignatureEntry) cert.getParent() : null;
            Date time = sig != null && sig.getSigningTime() != null ? sig.getSigningTime() : new Date();
            if (vii.getController() instanceof X509Controller) {
                time = ((X509Controller) vii.getController()).getValidationTimeFor(cert, time);
            }
            if (sig != null) {
                sig.setVerificationTime(time);
            }
            pairs.put(cert, new CertificateDatePair(cert.getCertificate().getDelegate(), time));
        }
        if (pairs.isEmpty()) {
            return;
        }
        XKMSValidateResponse result = null;
        if (vii.getXKMSServer() != null) {
            try {
                result = vii.getXKMSServer().validate(new LinkedHashSet<>(pairs.values()));
                response.getXKMSResponses().add(result);
            } catch (IOException | XKMSException e) {
                response.getXKMSResponses().add(new ErroneousXKMSValidateResponse(e));
            }
        }
        for (Map.Entry<VIICertEntry, CertificateDatePair> e : pairs.entrySet()) {
            Signal identity = result == null ? null : result.getResult(e.getValue());
            e.getKey().getIdentityObject().setCumulated(identity == null ? Signal.YELLOW : identity);
            e.getKey().setCumulated(e.getKey().getIdentity());
        }
    }

    private static List<VIICertEntry> certEntries(VIIDocumentEntry doc, List<VIICertEntry> into) {
        for (VIISignatureEntry sig : doc.getSignatureChilds()) {
            if (sig.getAuthor() != null) {
                into.add(sig.getAuthor());
            }
        }
        if (doc instanceof X509DocumentEntry) {
            into.add(((X509DocumentEntry) doc).getCertEntry());
        }
        for (VIIDocumentEntry child : doc.getDocumentChilds()) {
            certEntries(child, into);
        }
        return into;
    }
}
