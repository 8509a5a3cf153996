/*
 * Collects, as a mutable bean, the values that one caller sets and another reads: a Signal state,
 * a message id, sender and addressee certificates, lists of strings, files and document entries,
 * target and output files, file names, text strings and signature timestamp properties. No setter
 * checks or copies its argument. Each one stores the reference it is given. Only three getters do
 * more than return a field: the two business-card getters marshal a stored Visitenkarte into a DOM
 * Document, and getNachricht falls back to an empty Nachricht. Every field starts null except the
 * transfer-notation flag.
 */
package de.dalrefen.metadatacontainer;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

public class MetaDataContainerParams {

	private Signal state;
	private String messageID;
	private Certificate originator;
	/**
	 * The List fields are stored and handed out by reference. A getter returns the very list
	 * passed to the setter, so an edit on either side changes the other. Each list stays null
	 * until it is set.
	 */
	private List<String> additionals;
	private List<File> attachments;
	/**
	 * This object is likewise shared by reference with whoever called the setter.
	 */
	private Properties signatureTimestampsProperties;
	private Certificate addressee;
	private File xmlTargetFile;
	private File htmlTargetFile;
	private File pdfPruefvermerk;
	private File xmlPruefvermerk;
	private String messageXMLFileName;
	private String messageXSLFileName;
	private String businessCardXMLFileName;
	private String businessCardXSLFileName;
	/**
	 * Both cards are kept as Visitenkarte objects, but their getters return only the DOM form, so
	 * the getter and setter types differ.
	 */
	private Visitenkarte originatorBusinessCardXML;
	private Visitenkarte receiverBusinessCardXML;
	private Nachricht nachricht;
	private String entranceOnServer;
	private String vhnText;
	private String vhnXML;
	private VIIDocumentEntry osci;
	private List<VIIDocumentEntry> cms;
	private String xmlRootElementName;
	private String schemaURI;
	/**
	 * This is the only field with a non-default start value. It stays true unless a caller sets it
	 * to false.
	 */
	private boolean shouldCreateTransferNotation = true;

	public Signal getState() {
		return state;
	}

	public void setState(Signal _state) {
		this.state = _state;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String _messageID) {
		this.messageID = _messageID;
	}

	public Certificate getOriginator() {
		return originator;
	}

	public void setOriginator(Certificate _originator) {
		this.originator = _originator;
	}

	public List<String> getAdditionals() {
		return additionals;
	}

	public void setAdditionals(List<String> _additionals) {
		this.additionals = _additionals;
	}

	public List<File> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<File> _attachments) {
		this.attachments = _attachments;
	}

	public Properties getSignatureTimestampsProperties() {
		return signatureTimestampsProperties;
	}

	public void setSignatureTimestampsProperties(
			Properties _signatureTimestampsProperties) {
		this.signatureTimestampsProperties = _signatureTimestampsProperties;
	}

	public Certificate getAddressee() {
		return addressee;
	}

	public void setAddressee(Certificate _addressee) {
		this.addressee = _addressee;
	}

	public File getXMLTargetFile() {
		return xmlTargetFile;
	}

	public void setXMLTargetFile(File _xMLTargetFile) {
		this.xmlTargetFile = _xMLTargetFile;
	}

	public File getHTMLTargetFile() {
		return htmlTargetFile;
	}

	public void setHTMLTargetFile(File _hTMLTargetFile) {
		this.htmlTargetFile = _hTMLTargetFile;
	}

	public File getPdfPruefvermerk() {
		return pdfPruefvermerk;
	}

	public void setPdfPruefvermerk(File pdfPruefvermerk) {
		this.pdfPruefvermerk = pdfPruefvermerk;
	}

	public File getXmlPruefvermerk() {
		return xmlPruefvermerk;
	}

	public void setXmlPruefvermerk(File xmlPruefvermerk) {
		this.xmlPruefvermerk = xmlPruefvermerk;
	}

	public String getMessageXMLFileName() {
		return messageXMLFileName;
	}

	public void setMessageXMLFileName(String _messageXMLFileName) {
		this.messageXMLFileName = _messageXMLFileName;
	}

	public String getMessageXSLFileName() {
		return messageXSLFileName;
	}

	public void setMessageXSLFileName(String _messageXSLFileName) {
		this.messageXSLFileName = _messageXSLFileName;
	}

	public String getBusinessCardXMLFileName() {
		return businessCardXMLFileName;
	}

	public void setBusinessCardXMLFileName(String _businessCardXMLFileName) {
		this.businessCardXMLFileName = _businessCardXMLFileName;
	}

	public String getBusinessCardXSLFileName() {
		return businessCardXSLFileName;
	}

	public void setBusinessCardXSLFileName(String _businessCardXSLFileName) {
		this.businessCardXSLFileName = _businessCardXSLFileName;
	}

	/**
	 * Marshals the stored card anew on every call, so each call returns a separate Document
	 * holding the card's current values. Returns null when no card is set, or when
	 * Visitenkarte.getDocument fails and returns null.
	 */
	public Document getOriginatorBusinessCard() {
		return originatorBusinessCardXML == null ? null : originatorBusinessCardXML.getDocument();
	}

	public void setOriginatorBusinessCard(Visitenkarte bc) {
		originatorBusinessCardXML = bc;
	}

	/**
	 * Works the same way as getOriginatorBusinessCard, but for the receiver card.
	 */
	public Document getReceiverBusinessCard() {
		return receiverBusinessCardXML == null ? null : receiverBusinessCardXML.getDocument();
	}

	public void setReceiverBusinessCard(Visitenkarte bc) {
		receiverBusinessCardXML = bc;
	}

	/**
	 * Never returns null. Without a stored Nachricht, each call creates a fresh empty one that is
	 * not kept, so edits to it are lost unless it is passed to setNachricht.
	 */
	public Nachricht getNachricht() {
		return nachricht == null ? new Nachricht() : nachricht;
	}

	public void setNachricht(Nachricht nachricht) {
		this.nachricht = nachricht;
	}

	public String getEntranceOnServer() {
		return entranceOnServer;
	}

	public void setEntranceOnServer(String _entranceOnServer) {
		this.entranceOnServer = _entranceOnServer;
	}

	public String getVhnText() {
		return vhnText;
	}

	public void setVhnText(String vhnText) {
		this.vhnText = vhnText;
	}

	public String getVhnXML() {
		return vhnXML;
	}

	public void setVhnXML(String vhnXML) {
		this.vhnXML = vhnXML;
	}

	public VIIDocumentEntry getOSCI() {
		return osci;
	}

	public void setOSCI(VIIDocumentEntry _osci) {
		this.osci = _osci;
	}

	public List<VIIDocumentEntry> getCMS() {
		return cms;
	}

	public void setCMS(List<VIIDocumentEntry> _cms) {
		this.cms = _cms;
	}

	public String getXMLRootElementName() {
		return xmlRootElementName;
	}

	public void setXMLRootElementName(String _xmlRootElementName) {
		this.xmlRootElementName = _xmlRootElementName;
	}

	public String getSchemaURI() {
		return schemaURI;
	}

	public void setSchemaURI(String _schemaURI) {
		this.schemaURI = _schemaURI;
	}

	public boolean shouldCreateTransferNotation() {
		return shouldCreateTransferNotation;
	}

	public void setShouldCreateTransferNotation(boolean _shouldCreateTransferNotation) {
		this.shouldCreateTransferNotation = _shouldCreateTransferNotation;
	}
}
