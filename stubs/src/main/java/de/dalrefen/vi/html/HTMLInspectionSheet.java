/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi.html;

import de.dalrefen.vi.InspectionSheet;
import de.dalrefen.vii.VII;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReason;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.osci.TransportSignatureCertEntry;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Writes a response, or one of its documents, as one HTML page. */
public class HTMLInspectionSheet implements InspectionSheet {
    private String customHeaderText;
    private String customSignalText;
    private String customResultBlock;
    private boolean showOverallStatus;
    private boolean showOSCITransportSignatureResults = true;

    public HTMLInspectionSheet(VII vii) {
    }

    public void setCustomHeaderText(String customHeaderText) {
        this.customHeaderText = customHeaderText;
    }

    public void setCustomSignalText(String customSignalText) {
        this.customSignalText = customSignalText;
    }

    /** HTML, written as given. */
    public void setCustomResultBlock(String customResultBlock) {
        this.customResultBlock = customResultBlock;
    }

    public void setShowOverallStatus(boolean showOverallStatus) {
        this.showOverallStatus = showOverallStatus;
    }

    public void setShowOSCITransportSignatureResults(boolean show) {
        this.showOSCITransportSignatureResults = show;
    }

    /** Kept; changes nothing here. */
    public void setShortDetails(boolean shortDetails) {
    }

    /** Kept; changes nothing here. */
    public void setShortOSCIStructure(boolean shortOSCIStructure) {
    }

    @Override
    public void process(VIIResponse response, File file) {
        write(response, response.getDocumentChilds(), file);
    }

    /** Document i only. */
    public void process(VIIResponse response, int i, File file) {
        write(response, Collections.singletonList(response.getDocument(i)), file);
    }

    private void write(VIIResponse response, List<VIIDocumentEntry> docs, File file) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(esc(customHeaderText)).append("</title></head><body>\n<h1>").append(esc(customHeaderText)).append("</h1>\n");
        if (showOverallStatus) {
            Signal s = response.getCumulated();
            html.append("<p class=\"overall ").append(s.light).append("\">").append(s.light);
            if (s == Signal.GREEN && customSignalText != null) {
                html.append(": ").append(esc(customSignalText));
            }
            html.append("</p>\n");
        }
        if (customResultBlock != null) {
            html.append(customResultBlock).append('\n');
        }
        for (VIIDocumentEntry doc : docs) {
            document(doc, html);
        }
        html.append("</body></html>\n");
        try {
            Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void document(VIIDocumentEntry doc, StringBuilder html) {
        html.append("<div class=\"document\"><h2>").append(esc(doc.getDocumentDescription().getCaption(Locale.getDefault()))).append(" <span class=\"")
                .append(doc.getCumulated().light).append("\">").append(doc.getCumulated().light).append("</span></h2>\n<ul>");
        for (SignalReason r : doc.getCumulatedReasons()) {
            html.append("<li>").append(esc(r.getText(Locale.getDefault()))).append("</li>");
        }
        html.append("</ul>\n");
        for (VIISignatureEntry sig : doc.getSignatureChilds()) {
            boolean transport = sig.getAuthor() instanceof TransportSignatureCertEntry;
            if (transport && !showOSCITransportSignatureResults) {
                continue;
            }
            html.append("<p class=\"signature\">").append(transport ? "Transportsignatur" : "Signatur").append(": ")
                    .append(esc(sig.getAuthor() == null ? null : sig.getAuthor().getCertificate().getSubjectCommonName()))
                    .append(", integrity ").append(sig.getIntegrity().light)
                    .append(", identity ").append(sig.getAuthor() == null ? Signal.NONE.light : sig.getAuthor().getIdentity().light)
                    .append(sig.getSigningTime() == null ? "" : ", signed " + sig.getSigningTime()).append("</p>\n");
        }
        for (VIIDocumentEntry child : doc.getDocumentChilds()) {
            document(child, html);
        }
        html.append("</div>\n");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
