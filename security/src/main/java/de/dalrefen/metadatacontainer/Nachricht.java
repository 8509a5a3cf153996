/*
 * Binds a Nachricht XML element to five strings with JAXB and rebuilds an instance from a DOM
 * Document. Every getter and setter maps null to an empty string, so callers never see null. A
 * field can still be null after unmarshalling when its element is absent, and the getter covers
 * that case.
 */
package de.dalrefen.metadatacontainer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * On marshal, the element order follows propOrder, not the order in which the fields are declared.
 * With FIELD access, JAXB reads and writes the private fields directly and bypasses the getters
 * and setters.
 */
@XmlRootElement(name = "Nachricht")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
		"nachrichtentyp",
		"absenderAktenzeichen",
		"empfaengerAktenzeichen",
		"betreff",
		"freitext"
})
public class Nachricht {

	private static final Logger LOG = LogManager.getLogger(Nachricht.class);
	
	@XmlElement(name = "Nachrichtentyp")
	private String nachrichtentyp;

	@XmlElement(name = "Betreff")
	private String betreff;

	@XmlElement(name = "Freitext")
	private String freitext;

	@XmlElement(name = "AbsenderAktenzeichen")
	private String absenderAktenzeichen;

	@XmlElement(name = "EmpfaengerAktenzeichen")
	private String empfaengerAktenzeichen;

	public String getNachrichtentyp() {
		return nachrichtentyp == null ? "" : nachrichtentyp;
	}

	// Storing an empty string rather than null means a later marshal writes an empty element
	// instead of leaving it out.
	public void setNachrichtentyp(String nachrichtentyp) {
		this.nachrichtentyp = nachrichtentyp == null ? "" : nachrichtentyp;
	}

	public String getBetreff() {
		return betreff == null ? "" : betreff;
	}

	public void setBetreff(String betreff) {
		this.betreff = betreff == null ? "" : betreff;
	}

	// The method is named FreiText while the field and element use freitext and Freitext. JAXB
	// binds the field, so renaming this method leaves the XML unchanged.
	public String getFreiText() {
		return freitext == null ? "" : freitext;
	}

	public void setFreiText(String freitext) {
		this.freitext = freitext == null ? "" : freitext;
	}

	public String getAbsenderAktenzeichen() {
		return absenderAktenzeichen == null ? "" : absenderAktenzeichen;
	}

	public void setAbsenderAktenzeichen(String absenderAktenzeichen) {
		this.absenderAktenzeichen = absenderAktenzeichen == null ? "" : absenderAktenzeichen;
	}

	public String getEmpfaengerAktenzeichen() {
		return empfaengerAktenzeichen == null ? "" : empfaengerAktenzeichen;
	}

	public void setEmpfaengerAktenzeichen(String empfaengerAktenzeichen) {
		this.empfaengerAktenzeichen = empfaengerAktenzeichen == null ? "" : empfaengerAktenzeichen;
	}
	
	// Creates a new JAXBContext on each call and unmarshals the root element. Any exception, such
	// as a null doc or a root that is not Nachricht, is logged and turns into a null return.
	public static Nachricht getObjectFromDocument(Document doc) {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Nachricht.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			return (Nachricht) unmarshaller.unmarshal(doc.getDocumentElement());
		} catch (Exception ex) {
			LOG.error("", ex);
			return null;			
		}
	}		
}
