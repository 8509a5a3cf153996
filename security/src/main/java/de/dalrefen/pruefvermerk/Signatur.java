/*
 * Holds one signature's display values for the inspection report and binds them to XML by field,
 * in the element order set by propOrder. Setters turn raw inputs into text: a Date becomes a
 * formatted timestamp, and a certificate yields the first profession item found in its admission
 * extension. Most getters return an empty string instead of null. The check result reaches XML
 * only through its getter, which hides it unless the qualification flag is "ja" or
 * PruefvermerkReport.CONTAINER_SIGNATUR.
 */
package de.dalrefen.pruefvermerk;

import de.dalrefen.ci.asn1.CharString;
import de.dalrefen.ci.asn1.x509.AdmissionSyntax;
import de.dalrefen.ci.asn1.x509.Admissions;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.Extension;
import de.dalrefen.ci.asn1.x509.Extensions;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ci.asn1.x509.ProfessionInfo;
import de.dalrefen.ci.asn1.x509.ext.AdmissionExtension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"qualifiziertNachERVB", "signiertDurch", "berufsbezogenesAttribut", "signiertAm", "pruefergebnis"})
public class Signatur {

    @XmlElement(name = "QualifiziertNachERVB")
    private String qualifiziertNachERVB;

    @XmlElement(name = "SigniertDurch")
    private String signiertDurch;

    @XmlElement(name = "SigniertAm")
    private String signiertAm;

    @XmlElement(name = "BerufsbezogenesAttribut")
    private String berufsbezogenesAttribut;

    // Kept out of field binding; the annotated getPruefergebnis writes the Pruefergebnis element
    // instead, so the qualification rule applies on output.
    @XmlTransient
    private String pruefergebnis;

    public Signatur() {

    }

    public String getSigniertDurch() {
	return signiertDurch == null ? "" : signiertDurch;
    }

    public void setSigniertDurch(String signiertDurch) {
	this.signiertDurch = signiertDurch;
    }

    public String getSigniertAm() {
	return signiertAm == null ? "" : signiertAm;
    }

    public void setSigniertAm(Date signiertAm) {
	if (signiertAm == null) {
	    return;
	}
	// A null date keeps the earlier value. The pattern writes day.month.year and then a 24-hour
	// time, using the default time zone.
	this.signiertAm = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss").format(signiertAm);
    }

    public String getQualifiziertNachERVB() {
	return qualifiziertNachERVB;
    }

    public void setQualifiziertNachERVB(String qualifiziertNachERVB) {
	this.qualifiziertNachERVB = qualifiziertNachERVB;
    }

    protected boolean isQualifiziert() {
	if (qualifiziertNachERVB == null) {
	    return false;
	}
	// Both comparisons ignore case, so "JA" also counts.
	return "ja".equalsIgnoreCase(qualifiziertNachERVB) || PruefvermerkReport.CONTAINER_SIGNATUR.equalsIgnoreCase(qualifiziertNachERVB);
    }

    public String getBerufsbezogenesAttribut() {
	return berufsbezogenesAttribut == null ? "" : berufsbezogenesAttribut;
    }

    // Descends through the certificate, its extensions, the admission extension, syntax,
    // admissions, profession infos and profession items. It returns quietly at the first missing
    // link, and the field then keeps its earlier value.
    public void setBerufsbezogenesAttribut(FlatCertificate flatCert) {
	if (flatCert == null || ((flatCert instanceof Certificate) == false)) {
	    return;
	}
	Extensions extensions = ((Certificate) flatCert).getExtensions();
	if (extensions == null) {
	    return;
	}
	Extension extension = extensions.get("1.3.36.8.3.3");
	if (extension == null || ((extension instanceof AdmissionExtension) == false)) {
	    return;
	}
	AdmissionExtension admissionExtension = (AdmissionExtension) extension;
	AdmissionSyntax admissionSyntax = admissionExtension.getSyntax();
	if (admissionSyntax == null) {
	    return;
	}
	List<Admissions> admissionsList = admissionSyntax.getAdmissions();
	if (admissionsList == null) {
	    return;
	}
	for (Admissions admissions : admissionsList) {
	    List<ProfessionInfo> professionInfos = admissions.getProfessionInfos();
	    if (professionInfos == null) {
		continue;
	    }
	    for (ProfessionInfo professionInfo : professionInfos) {
		List<CharString> professionItems = professionInfo.getProfessionItems();
		if (professionItems == null) {
		    continue;
		}
		// Only the first item of each list is examined; a null first item moves on to the next
		// profession info.
		Iterator<CharString> iter = professionItems.iterator();
		if (iter.hasNext()) {
		    CharString charString = iter.next();
		    if (charString != null) {
			// Stored after Dokument.addWhiteSpaces with width 60. The method ends here, so later
			// admissions cannot overwrite it.
			berufsbezogenesAttribut = Dokument.addWhiteSpaces(charString.getValue(), 60, true);
			return;
		    }
		}
	    }
	}
    }

    @XmlElement(name = "Pruefergebnis")
    public String getPruefergebnis() {
	// Returns an empty string, not null, when unqualified; a qualified signature with no result
	// set returns null.
	if (isQualifiziert() == false) {
	    return "";
	}
	return pruefergebnis;
    }

    public void setPruefergebnis(String pruefergebnis) {
	this.pruefergebnis = pruefergebnis;
    }
}
