/*
 * Assembles the verification note for a received message as a JAXB root element: timestamps,
 * sender and recipient cards, transmission path, container signature and a deduplicated, sorted
 * list of Dokument entries. Callers fill it through setters. The Uebermittlungsweg and
 * AuthentifizierteAbsender elements are computed only at marshalling time from the raw
 * transmission key, the status and the De-Mail confirmation flag, so all three must be set before
 * marshalling. getDocument, getXML and setXML each build a fresh JAXBContext and marshal to a DOM,
 * a string or a file.
 */
package de.dalrefen.pruefvermerk;

import de.dalrefen.metadatacontainer.Nachricht;
import de.dalrefen.metadatacontainer.Visitenkarte;
import de.dalrefen.xml.XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

@XmlRootElement(name = "Pruefvermerk")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "erstellungszeitpunkt", "uebermittlungsweg",
    "eingangszeitpunkt", "nachrichtenkennzeichen",
    "authentifizierteAbsender", "nachricht", "absender",
    "empfaenger", "containerSignatur", "dokumenten"})
public class Pruefvermerk {

    private static final Logger LOG = LogManager.getLogger(Pruefvermerk.class);

    // Both timestamps are stored as text; the Date setters format them as "dd.MM.yyyy, HH:mm:ss"
    // in the default time zone.
    @XmlElement(name = "Erstellungszeitpunkt")
    private String erstellungszeitpunkt;
    @XmlElement(name = "Eingangszeitpunkt")
    private String eingangszeitpunkt;
    @XmlElement(name = "Nachrichtenkennzeichen")
    private String nachrichtenkennzeichen;
    @XmlElement(name = "Nachricht")
    private Nachricht nachricht;
    @XmlElement(name = "Absender")
    private Visitenkarte absender;
    @XmlElement(name = "Empfaenger")
    private Visitenkarte empfaenger;
    @XmlElement(name = "Dokument")
    private List<Dokument> dokumenten = new ArrayList<>();
    @XmlElement(name = "ContainerSignatur")
    private ContainerSignatur containerSignatur;
    // Raw key that is not marshalled itself; getUebermittlungsweg translates it.
    @XmlTransient
    private String uebermittlungsweg;
    // Serves two roles: getStatus translates it, and getUebermittlungsweg builds a fallback key
    // from it.
    @XmlTransient
    private String status;
    // Chooses the _Mit or _Ohne text for De-Mail, and when set it makes the sender count as
    // authenticated.
    @XmlTransient
    private boolean deMailMitAbsenderbestaetigung = false;

    // Uses the same duplicate rule as Dokument.addDokument, but the entry is not flagged as inner,
    // so it keeps the wider top-level display width.
    public void addDokument(Dokument dokument) {
        if (checkDuplicate(dokument)) {
            dokumenten.add(dokument);
            Collections.sort(dokumenten);
        }
    }

    public List<Dokument> getDokumenten() {
        return dokumenten;
    }

    public void setUebermittlungsweg(String uebermittlungsweg) {
        this.uebermittlungsweg = uebermittlungsweg;
    }

    @XmlElement(name = "Uebermittlungsweg")
    public String getUebermittlungsweg() {
        // VHN keys are looked up unchanged, and De-Mail keys get a suffix from the flag; for
        // example, key K with the flag set looks up "K_Mit". Any other path ignores the key and
        // tries "VHN_EGVP_" plus the status, looked up only if Uebermittlungsweg.isValid accepts
        // it; a null status produces "VHN_EGVP_null". Everything else gives an empty element.
        if (Uebermittlungsweg.isVHN(uebermittlungsweg)) {
            return PruefvermerkReport.getString(uebermittlungsweg);
        } else if (Uebermittlungsweg.isDeMail(uebermittlungsweg)) {
            String ext = deMailMitAbsenderbestaetigung ? "_Mit" : "_Ohne";
            return PruefvermerkReport.getString(uebermittlungsweg + ext);
        } else {
            String result = "VHN_EGVP_" + status;
            if (Uebermittlungsweg.isValid(result)) {
                return PruefvermerkReport.getString(result);
            }
        }
        return "";
    }

    public String getErstellungszeitpunkt() {
        return erstellungszeitpunkt;
    }

    public void setErstellungszeitpunkt(Date erstellungszeitpunkt) {
        this.erstellungszeitpunkt = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss").format(erstellungszeitpunkt);
    }

    public String getEingangszeitpunkt() {
        return eingangszeitpunkt;
    }

    // Stores the text verbatim, without the formatting that the Date overload applies.
    public void setEingangszeitpunkt(String eingangszeitpunkt) {
        this.eingangszeitpunkt = eingangszeitpunkt;
    }

    public void setEingangszeitpunkt(Date eingangszeitpunkt) {
        this.eingangszeitpunkt = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss").format(eingangszeitpunkt);
    }

    public Visitenkarte getAbsender() {
        // A missing sender or message yields a new empty object that is not stored, so changes
        // made to it are lost.
        return absender == null ? new Visitenkarte() : absender;
    }

    public void setAbsender(Visitenkarte absender) {
        this.absender = absender;
    }

    public Nachricht getNachricht() {
        return nachricht == null ? new Nachricht() : nachricht;
    }

    public void setNachricht(Nachricht nachricht) {
        this.nachricht = nachricht;
    }

    // Unlike the sender, a missing recipient is returned as null.
    public Visitenkarte getEmpfaenger() {
        return empfaenger;
    }

    public void setEmpfaenger(Visitenkarte empfaenger) {
        this.empfaenger = empfaenger;
    }

    public String getNachrichtenkennzeichen() {
        return nachrichtenkennzeichen == null ? "" : nachrichtenkennzeichen;
    }

    public void setNachrichtenkennzeichen(String nachrichtenkennzeichen) {
        this.nachrichtenkennzeichen = nachrichtenkennzeichen;
    }

    public ContainerSignatur getContainersignatur() {
        return containerSignatur;
    }

    public void setContainersignatur(ContainerSignatur containersignatur) {
        this.containerSignatur = containersignatur;
    }

    public String getStatus() {
        // A null or empty status gives an empty string; otherwise the key is translated.
        return status == null || status.isEmpty() ? ""
                : PruefvermerkReport.getString(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Returns capitalised "Ja"/"Nein", unlike the lowercase values of getAuthentifizierteAbsender.
    public String getVhnNachricht() {
        return Uebermittlungsweg.isVHN(uebermittlungsweg) ? "Ja" : "Nein";
    }

    public boolean isDeMailNachricht() {
        return Uebermittlungsweg.isDeMail(uebermittlungsweg);
    }

    public String getDeMailMitAbsenderbestaetigung() {
        return deMailMitAbsenderbestaetigung ? "Ja" : "Nein";
    }

    public void setDeMailMitAbsenderbestaetigung(boolean deMailMitAbsenderbestaetigung) {
        this.deMailMitAbsenderbestaetigung = deMailMitAbsenderbestaetigung;
    }

    @XmlElement(name = "AuthentifizierteAbsender")
    public String getAuthentifizierteAbsender() {
        // The sender counts as authenticated for any VHN transmission, or for any other path when
        // the De-Mail confirmation flag is set.
        return Uebermittlungsweg.isVHN(uebermittlungsweg) || deMailMitAbsenderbestaetigung ? "ja" : "nein";
    }

    // Every exception is logged and turned into a null return, so callers must check for null.
    public Document getDocument() {
        try {
            Document document = XML.createDocument();
            JAXBContext context = JAXBContext.newInstance(Pruefvermerk.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.marshal(this, document);
            return document;
        } catch (Exception ex) {
            LOG.error("", ex);
        }
        return null;
    }

    // The context knows only Pruefvermerk and the classes reachable from it, so other objects fail
    // to marshal with a JAXBException.
    public static String getXML(Object object) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(Pruefvermerk.class);
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        StringWriter writer = new StringWriter();
        m.marshal(object, writer);
        return writer.toString();
    }

    public static void setXML(Object object, File file) throws JAXBException, IOException {
        JAXBContext context = JAXBContext.newInstance(Pruefvermerk.class);
        Marshaller m = context.createMarshaller();
        // Adds a noNamespaceSchemaLocation attribute pointing at pruefvermerk.xsd. The target file
        // is overwritten, and the stream is closed even when marshalling fails.
        m.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "pruefvermerk.xsd");
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            m.marshal(object, fos);
        }
    }

    // A document is a duplicate when either its encoded name or its content name matches an entry
    // already present.
    private boolean checkDuplicate(Dokument dok) {
        for (Dokument d : dokumenten) {
            if (d.getDateiName().equals(dok.getDateiName())
                    || d.getInhaltsdaten().equals(dok.getInhaltsdaten())) {
                return false;
            }
        }
        return true;
    }

}
