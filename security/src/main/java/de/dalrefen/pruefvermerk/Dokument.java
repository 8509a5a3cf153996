/*
 * Models one document entry of the report: its given and encoded names, a format taken from the
 * file extension, its signatures and its nested inner documents, all marshalled by JAXB. Inner
 * documents added through addDokument are rejected when a name repeats, flagged as inner and kept
 * sorted by case-insensitive encoded name. The display name is wrapped by addWhiteSpaces, which
 * measures words in a 10 point Times New Roman font and splits any word wider than a limit.
 * isQualifiziertNachERVB depends on the signature format and on whether the two names differ.
 */
package de.dalrefen.pruefvermerk;

import de.dalrefen.metadatacontainer.MetaDataContainer;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.io.FilenameUtils;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"inhaltsdaten", "anzeigename", "format",
    "signaturList", "innereDokumentList", "hinweis", "fehlerMeldung"})
public class Dokument implements Comparable<Dokument> {

    @XmlElement(name = "OriginalDateiName")
    private String inhaltsdaten;
    @XmlElement(name = "Format")
    private String format;
    // Kept out of the XML directly; getSignaturList marshals a filtered view of it instead.
    @XmlTransient
    private List<Signatur> signaturList = new ArrayList<>();
    @XmlElement(name = "FehlerMeldung")
    private String fehlerMeldung = "";
    @XmlElement(name = "Hinweis")
    private String hinweis = "";
    @XmlTransient
    private String status;
    @XmlTransient
    private String dateiName;
    @XmlTransient
    private Signaturformat signaturformat;
    @XmlElement(name = "inneresDokument")
    private List<Dokument> innereDokumentList = new ArrayList<>();
    // Set only by a parent's addDokument; it narrows the display width from 132 to 120.
    @XmlTransient
    private boolean istInnereDokument = false;

    // inhaltsdaten keeps the name as given, while dateiName holds the getUTF8Encoded form. The
    // format is the encoded name's extension, so "akte.pdf" gives "pdf" and a name without a dot
    // gives an empty format.
    public Dokument(String dateiName) {
        this.inhaltsdaten = dateiName;
        this.dateiName = MetaDataContainer.getUTF8Encoded(dateiName);
        this.format = FilenameUtils.getExtension(this.dateiName);
    }

    public String getInhaltsdaten() {
        // Falls back to the encoded name when no content name is set.
        return inhaltsdaten == null ? dateiName : inhaltsdaten;
    }

    @XmlElement(name = "DateiName")
    public String getAnzeigename() {
        // Inner documents wrap at 120 units and top-level ones at 132, with zero-width break
        // points inside long words.
        return addWhiteSpaces(getInhaltsdaten(), istInnereDokument ? 120 : 132, true);
    }

    @XmlElement(name = "Signatur")
    public List<Signatur> getSignaturList() {
        // Only qualified signatures are kept. The first qualified one marked CONTAINER_SIGNATUR
        // stops the scan: the qualified ones seen before it are returned, plus a new Signatur that
        // carries only that marker. For example, [q1, container, q2] becomes [q1, marker].
        List<Signatur> result = new ArrayList<>();
        for (Signatur signatur : signaturList) {
            if (signatur.isQualifiziert()) {
                if (PruefvermerkReport.CONTAINER_SIGNATUR.equals(signatur.getQualifiziertNachERVB())) {
                    Signatur s = new Signatur();
                    s.setQualifiziertNachERVB(PruefvermerkReport.CONTAINER_SIGNATUR);
                    result.add(s);
                    return result;
                }
                result.add(signatur);
            }
        }
        return result;
    }

    public String getFormat() {
        return format == null ? "" : format;
    }

    // Stores the translated text for the enum value; the enum itself is not kept.
    public void setFehlerMeldung(FehlerMeldung value) {
        this.fehlerMeldung = PruefvermerkReport.getFehlermeldung(value);
    }

    public String getFehlerMeldung() {
        return fehlerMeldung == null ? "" : fehlerMeldung;
    }

    public void setHinweis(String hinweis) {
        this.hinweis = hinweis;
    }

    public String getHinweis() {
        return hinweis == null ? "" : hinweis;
    }

    public void addSigner(Signatur signer) {
        signaturList.add(signer);
    }

    public void addDokument(Dokument dokument) {
        // A rejected duplicate is dropped silently and is not flagged as inner. Sorting after
        // every add keeps the list in compareTo order.
        if (checkDuplicate(dokument)) {
            dokument.istInnereDokument = true;
            innereDokumentList.add(dokument);
            Collections.sort(innereDokumentList);
        }
    }

    public List<Dokument> getInnereDokumentList() {
        return innereDokumentList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSignaturformat(Signaturformat signaturformat) {
        this.signaturformat = signaturformat;
    }

    public String getDateiName() {
        return dateiName == null ? "" : dateiName;
    }

    public void setDateiName(String dateiName) {
        this.dateiName = MetaDataContainer.getUTF8Encoded(dateiName);
        this.inhaltsdaten = this.dateiName;
        this.format = FilenameUtils.getExtension(this.dateiName);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    // Only the file's base name is stored and dateiName stays unchanged, so the two names may now
    // differ, which isQualifiziertNachERVB reads for CAdES.
    public void setInhaltsdaten(File file) {
        this.inhaltsdaten = file.getName();
        this.format = FilenameUtils.getExtension(file.getName());
    }

    @XmlTransient
    public boolean isQualifiziertNachERVB() {
        // PAdES always counts; CAdES counts only when the content name differs from the encoded
        // file name. Any other format, or none, does not count.
        if (signaturformat == Signaturformat.PADES) {
            return true;
        }
        if (signaturformat == Signaturformat.CADES) {
            return !dateiName.equals(inhaltsdaten);
        }
        return false;
    }

    // Copies the identity and signature fields but leaves the inner documents, hint, error text
    // and inner flag as they are. The signature list becomes the same object, so later addSigner
    // calls on either instance show in both.
    protected void update(Dokument d) {
        this.dateiName = d.dateiName;
        this.inhaltsdaten = d.inhaltsdaten;
        this.format = d.format;
        this.signaturformat = d.signaturformat;
        this.status = d.status;
        this.signaturList = d.signaturList;
    }

    // Tokens wider than length are broken into pieces, separated by zero-width spaces if unsichtbar
    public static String addWhiteSpaces(String str, int length, boolean unsichtbar) {
        // Runs of spaces collapse because the tokenizer skips empty tokens.
        StringTokenizer tokenizer = new StringTokenizer(str, " ");
        String result = "";
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (getTextwidth(token) <= length) {
                result = result + token + " ";
            } else {
                String subs = "";
                String s;
                for (int i = 0; i < token.length(); i += s.length()) {
                    s = "";
                    // Grows the piece one character at a time until its measured width reaches
                    // length or the token ends, so a piece can be one character wider than length.
                    // length must be positive; otherwise the piece stays empty and i never
                    // advances.
                    for (int j = 0; getTextwidth(s) < length && i + j < token.length(); ) {
                        j++;
                        s = token.substring(i, i + j);
                    }
                    // Every piece, including the last, is followed by a zero-width space or a
                    // normal space.
                    subs = subs + s + (unsichtbar ? "\u200b" : " ");
                }
                // With zero-width separators an extra space is needed to part this token from the
                // next one; with normal spaces, the separator after the last piece already does
                // that.
                result += subs + (unsichtbar ? " " : "");
            }
        }
        // trim drops only the final normal space, not a trailing zero-width space.
        return MetaDataContainer.getUTF8Encoded(result.trim());
    }

    // Shared measuring setup with an identity transform, antialiasing and fractional metrics, so
    // widths do not depend on any screen.
    static FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
    static Font font = new Font("Times New Roman", Font.PLAIN, 10);

    public static int getTextwidth(String text) {
        // Width of the text in the 10 point font, truncated to an int.
        return (int) font.getStringBounds(text, frc).getWidth();
    }

    // A document counts as a duplicate when either its encoded name or its content name matches an
    // inner document already present.
    private boolean checkDuplicate(Dokument dok) {
        for (Dokument d : innereDokumentList) {
            if (d.getDateiName().equals(dok.getDateiName())
                    || d.getInhaltsdaten().equals(dok.getInhaltsdaten())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(Dokument o) {
        return getDateiName().toLowerCase().compareTo(o.getDateiName().toLowerCase());
    }

}
