/*
 * Holds nineteen string fields, filled either from a BusinessCard in the constructor or by
 * unmarshalling a DOM Document, and turns them back into a Document with a Visitenkarte root
 * element using JAXB. Every getter replaces null with an empty string, so a marshalled card
 * carries every element, empty where unset, and readers never see null. Both conversions create a
 * new JAXBContext per call and log and return null on any failure, so callers must check the
 * result.
 */
package de.dalrefen.metadatacontainer;

import de.dalrefen.businesscard.BCKey;
import de.dalrefen.businesscard.BusinessCard;
import de.dalrefen.xml.XML;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

@XmlRootElement(name = "Visitenkarte")
public class Visitenkarte {

	private static final Logger LOG = LogManager.getLogger(Visitenkarte.class);
	
	private String organisation;
	private String organisationszusatz;
	private String anrede;
	private String titel;
	private String vorname;
	private String name;
	private String strasse;
	private String hausnummer;
	private String postleitzahl;
	private String ort;
	private String bundesland;
	private String land;
	private String eMail;
	private String mobiltelefon;
	private String telefon;
	private String fax;
	private String nutzerID;
	private String rollenID;
	private String externeID;

	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling. All fields
	 * start null.
	 */
	public Visitenkarte() {

	}

	/**
	 * Copies the nineteen BusinessCard values key by key and passes whatever get returns straight
	 * to the setters without null checks. A null bc therefore throws NullPointerException on the
	 * first call.
	 */
	public Visitenkarte(BusinessCard bc) {
		setAnrede(bc.get(BCKey.ADDRESS));
		setTitel(bc.get(BCKey.TITLE));
		setName(bc.get(BCKey.NAME));
		setVorname(bc.get(BCKey.CHRISTIANNAME));
		setOrganisation(bc.get(BCKey.ORGANIZATION));
		setOrganisationszusatz(bc.get(BCKey.ORGANIZATIONUNIT));
		setStrasse(bc.get(BCKey.STREET));
		setHausnummer(bc.get(BCKey.STREETNUMBER));
		setPostleitzahl(bc.get(BCKey.ZIPCODE));
		setOrt(bc.get(BCKey.CITY));
		setBundesland(bc.get(BCKey.FEDERAL_STATE));
		setLand(bc.get(BCKey.COUNTRY));
		setEMail(bc.get(BCKey.EMAIL));
		setMobiltelefon(bc.get(BCKey.CELLPHONE));
		setTelefon(bc.get(BCKey.PHONE));
		setFax(bc.get(BCKey.FAX));
		setNutzerID(bc.get(BCKey.USER_ID));
		setRollenID(bc.get(BCKey.ROLE_ID));
		setExterneID(bc.get(BCKey.EXTERNAL_ID));
	}

	/**
	 * JAXB's default access binds each annotated getter together with its matching setter. The
	 * element name comes from the annotation, e.g. getEMail maps to E-Mail and getNutzerID maps to
	 * Nutzer_ID.
	 */
	@XmlElement(name = "Organisation")
	public String getOrganisation() {
		return organisation == null ? "" : organisation;
	}

	/**
	 * Setters keep null as given and only the getters substitute an empty string. An unset value
	 * is therefore still marshalled as an empty Organisation element.
	 */
	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	@XmlElement(name = "Organisationszusatz")
	public String getOrganisationszusatz() {
		return organisationszusatz == null ? "" : organisationszusatz;
	}

	public void setOrganisationszusatz(String organisationszusatz) {
		this.organisationszusatz = organisationszusatz;
	}

	@XmlElement(name = "Anrede")
	public String getAnrede() {
		return anrede == null ? "" : anrede;
	}

	public void setAnrede(String anrede) {
		this.anrede = anrede;
	}

	@XmlElement(name = "Titel")
	public String getTitel() {
		return titel == null ? "" : titel;
	}

	public void setTitel(String titel) {
		this.titel = titel;
	}

	@XmlElement(name = "Vorname")
	public String getVorname() {
		return vorname == null ? "" : vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	@XmlElement(name = "Name")
	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "Strasse")
	public String getStrasse() {
		return strasse == null ? "" : strasse;
	}

	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}

	@XmlElement(name = "Hausnummer")
	public String getHausnummer() {
		return hausnummer == null ? "" : hausnummer;
	}

	public void setHausnummer(String hausnummer) {
		this.hausnummer = hausnummer;
	}

	@XmlElement(name = "Postleitzahl")
	public String getPostleitzahl() {
		return postleitzahl == null ? "" : postleitzahl;
	}

	public void setPostleitzahl(String postleitzahl) {
		this.postleitzahl = postleitzahl;
	}

	@XmlElement(name = "Ort")
	public String getOrt() {
		return ort == null ? "" : ort;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	@XmlElement(name = "Bundesland")
	public String getBundesland() {
		return bundesland == null ? "" : bundesland;
	}

	public void setBundesland(String bundesland) {
		this.bundesland = bundesland;
	}

	@XmlElement(name = "Land")
	public String getLand() {
		return land == null ? "" : land;
	}

	public void setLand(String land) {
		this.land = land;
	}

	@XmlElement(name = "E-Mail")
	public String getEMail() {
		return eMail == null ? "" : eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	@XmlElement(name = "Mobiltelefon")
	public String getMobiltelefon() {
		return mobiltelefon == null ? "" : mobiltelefon;
	}

	public void setMobiltelefon(String mobiltelefon) {
		this.mobiltelefon = mobiltelefon;
	}

	@XmlElement(name = "Telefon")
	public String getTelefon() {
		return telefon == null ? "" : telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	@XmlElement(name = "Fax")
	public String getFax() {
		return fax == null ? "" : fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	@XmlElement(name = "Nutzer_ID")
	public String getNutzerID() {
		return nutzerID == null ? "" : nutzerID;
	}

	public void setNutzerID(String nutzerID) {
		this.nutzerID = nutzerID;
	}

	@XmlElement(name = "Rollen_ID")
	public String getRollenID() {
		return rollenID == null ? "" : rollenID;
	}

	public void setRollenID(String rollenID) {
		this.rollenID = rollenID;
	}

	@XmlElement(name = "Externe_ID")
	public String getExterneID() {
		return externeID == null ? "" : externeID;
	}

	public void setExterneID(String externeID) {
		this.externeID = externeID;
	}

	/**
	 * Gets its target from XML.createDocument and marshals this object into it as the root
	 * element, so each call yields a separate Document. MetaDataContainerParams passes a null
	 * result straight on from its business-card getters.
	 */
	public Document getDocument() {
		try {
			Document document = XML.createDocument();
			JAXBContext context = JAXBContext.newInstance(Visitenkarte.class);
			context.createMarshaller().marshal(this, document);
			return document;
		} catch (Exception ex) {
			LOG.error("", ex);
			return null;
		}
	}
	
	/**
	 * Only the root element is read. An element absent from it leaves its field null, which the
	 * getter shows as empty. A null doc, or a root that is not Visitenkarte, ends in the null
	 * return.
	 */
	public static Visitenkarte getObjectFromDocument(Document doc) {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Visitenkarte.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			return (Visitenkarte) unmarshaller.unmarshal(doc.getDocumentElement());
		} catch (Exception ex) {
			LOG.error("", ex);
			return null;			
		}
	}	
}
