/*
 * Builds an XML metadata document that describes a checked message and writes it to disk,
 * optionally with an HTML transfer note and check reports. getDocument reads everything from one
 * MetaDataContainerParams object and appends elements under a single root in a fixed order:
 * status, IDs and times, originator and addressee certificate data, subjects, author signatures,
 * content files and attachments. Attachment entries pass through createAttachmentTag, which hands
 * PAdES documents to createPDFAttachmentTag, and that method recurses with parseRevision through
 * nested revisions. generate serializes the document first and then reads the written file back
 * for the stylesheet transform, so that order must stay.
 */
package de.dalrefen.metadatacontainer;

import de.dalrefen.businesscard.BCKey;
import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.commons.base64.Base64;
import de.dalrefen.pruefvermerk.PruefvermerkReport;
import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESRevisionEntry;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;
import de.dalrefen.xml.XML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static and the class holds no state besides its logger, so each call works only
 * on the params and DOM nodes it is given.
 */
public class MetaDataContainer {

  private static final Logger LOG = LogManager.getLogger(MetaDataContainer.class);

  /**
   * Returns null for null params. Children are appended in the order the code runs, so moving a
   * block here changes element order in the output.
   */
  public static Document getDocument(final MetaDataContainerParams _controller) {

    if(_controller == null){
      return null;
    }
    Document xml = XML.createDocument();

    // Root einfügen
    Element root = xml.createElement( _controller.getXMLRootElementName() );
    xml.appendChild( root );

    // Prefixes are declared as plain attributes because elements and attributes are created
    // without namespace methods, and the xsi prefix on the schema location needs a declaration in
    // the serialized XML.
    root.setAttribute( "xmlns:osci", "http://www.osci.de/2002/04/osci" );
    root.setAttribute( "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#" );
    root.setAttribute( "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );

    root.setAttribute( "xsi:noNamespaceSchemaLocation", _controller.getSchemaURI() );

    Signal mcs = _controller.getState();

    // Same mapping as getState: a null or any other signal, such as YELLOW, yields "unknown".
    if( Signal.GREEN.equals( mcs ) ) {

      root.setAttribute( "status", "valid" );

    } else if( Signal.RED.equals( mcs ) ) {

      root.setAttribute( "status", "invalid" );

    } else {

      root.setAttribute( "status", "unknown" );
    }

    Element elem;
    String value;

    // <MessageID>
    elem = xml.createElement( "MessageID" );
    // MessageID is always emitted, left empty when the ID is null.
    root.appendChild( elem );

    value = _controller.getMessageID();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // The entrance time must be a decimal milliseconds string; a null or non-numeric value throws
    // NumberFormatException and no document is built. For example "0" is the epoch, rendered by
    // getXSDateTimeString in the JVM default time zone.
    Date date = new Date( Long.parseLong( _controller.getEntranceOnServer() ) );

    // <ServerEntryTime>
    elem = xml.createElement( "ServerEntryTime" );
    root.appendChild( elem );

    value = getXSDateTimeString( date );
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // Requires an originator certificate, but createOriginator may still emit nothing when no
    // business card is available.
    if( _controller.getOriginator() != null ) {

      // <Originator>
      createOriginator( root, _controller );
    }

    if( _controller.getAddressee() != null ) {

      // <AddresseeCertProps>
      createEncCertProps( root, "AddresseeCertProps", _controller.getAddressee(), "addressee.crt" );
    }

    // <OSCISubject>
    elem = xml.createElement( "OSCISubject" );
    root.appendChild( elem );

    // Both subject elements read from getNachricht(), which must not be null here.
    value = _controller.getNachricht().getNachrichtentyp();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // <MsgSubject>
    elem = xml.createElement( "MsgSubject" );
    root.appendChild( elem );

    value = _controller.getNachricht().getBetreff();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // Unlike the elements above, VhnText is left out entirely when there is no text.
    value = _controller.getVhnText();
    if( value != null ) {

      // <VhnText>
      elem = xml.createElement( "VhnText" );
      root.appendChild( elem );

      elem.appendChild( xml.createTextNode( value ) );
    }

    Element osciContent;

    // Every signature on every top-level OSCI document becomes an AuthorSignature directly under
    // the root, ahead of all OSCIContent elements.
    for (VIIDocumentEntry doc : _controller.getOSCI().getDocumentChilds() ) {
      for ( VIISignatureEntry sig : doc.getSignatureChilds() ) {
        // <AuthorSignature>
        createSignatureProperties( root, "AuthorSignature", sig, _controller );
      }
    }

    if( _controller.getMessageXMLFileName() != null ) {

      osciContent = xml.createElement( "OSCIContent" );
      root.appendChild( osciContent );

      // <OSCIContentName>
      elem = xml.createElement( "OSCIContentName" );
      osciContent.appendChild( elem );

      value = _controller.getMessageXMLFileName();
      if( value != null ) {
        elem.appendChild( xml.createTextNode( value ) );
      }

      if( _controller.getMessageXSLFileName() != null ) {

        // <Stylesheet>
        elem = xml.createElement( "Stylesheet" );
        osciContent.appendChild( elem );

        value = _controller.getMessageXSLFileName();
        if( value != null ) {
          elem.appendChild( xml.createTextNode( value ) );
        }
      }
    }

    if( _controller.getBusinessCardXMLFileName() != null ) {

      // <OSCIContent> BusinessCard
      osciContent = xml.createElement( "OSCIContent" );
      root.appendChild( osciContent );

      // <OSCIContentName>
      elem = xml.createElement( "OSCIContentName" );
      osciContent.appendChild( elem );

      value = _controller.getBusinessCardXMLFileName();
      if( value != null ) {
        elem.appendChild( xml.createTextNode( value ) );
      }

      if( _controller.getBusinessCardXSLFileName() != null ) {

        // <Stylesheet>
        elem = xml.createElement( "Stylesheet" );
        osciContent.appendChild( elem );

        value = _controller.getBusinessCardXSLFileName();
        if( value != null ) {
          elem.appendChild( xml.createTextNode( value ) );
        }
      }
    }

    // Additional files get only a name, with no stylesheet; a null entry leaves an empty
    // OSCIContentName.
    for( String additionalFile : _controller.getAdditionals() ) {
      // <OSCIContent>
      osciContent = xml.createElement( "OSCIContent" );
      root.appendChild( osciContent );

      // <OSCIContentName>
      elem = xml.createElement( "OSCIContentName" );
      osciContent.appendChild( elem );

      if( additionalFile != null ) {
        elem.appendChild( xml.createTextNode( additionalFile ) );
      }
    }

    // Attachments; entries inside a ZIP (also one wrapped in a CMS) get the container name
    for (VIIDocumentEntry docEntry : _controller.getCMS() ) {
      createAttachmentTag( root, _controller, docEntry, null );
      // A ZIP gets its own tag plus one tag per direct child carrying the ZIP name as container.
      // For a CMS only children that are ZIPs are opened: for CMS "a.p7m" wrapping "b.zip" with
      // "c.pdf", tags go to a.p7m and to c.pdf with container "b.zip", while b.zip itself gets
      // none.
      if ( (docEntry instanceof ZIPDocumentEntry) ) {
        for (VIIDocumentEntry child : docEntry.getDocumentChilds() ) {
          createAttachmentTag( root, _controller, child, docEntry.getFilename() );
        }
      } else if (docEntry instanceof CMSDocumentEntry ) {
        for (VIIDocumentEntry child : docEntry.getDocumentChilds() ) {
          if (child instanceof ZIPDocumentEntry ) {
            for (VIIDocumentEntry grandchild :child.getDocumentChilds() ) {
              createAttachmentTag( root, _controller, grandchild, child.getFilename() );
            }
          }
        }
      }
    }

    // Add all remaining files as attachment
    boolean found;
    // Files not matching a top-level entry name get a bare Attachment with only a Filename and no
    // status. A file that also appears inside a ZIP is therefore listed twice, once with a
    // container attribute and once without.
    for( File f : _controller.getAttachments() ) {
      found = false;
      for (VIIDocumentEntry docEntry : _controller.getCMS() ) {
        // found only first level
        if (f.getName().equals( docEntry.getFilename() )) {
          found = true;
          break;
        }
      }
      if( !found ) {
        Element attachment = xml.createElement( "Attachment" );
        root.appendChild( attachment );

        elem = xml.createElement( "Filename" );
        value = getUTF8Encoded( f.getName() );
        if( value != null ) {
          elem.appendChild( xml.createTextNode( value ) );
        }
        attachment.appendChild( elem );
      }
    }

    return xml;
  }

  /**
   * The certificate and its subject must be non-null. All three child elements are always emitted
   * and stay empty when a value is missing.
   */
  private static void createEncCertProps(Element _parent, String _name ,final Certificate _cert,
      final String _certName) {

    Document xml = _parent.getOwnerDocument();

    Element elem;
    String value;

    // <EncryptionCertificate> or <AddresseeCertProps>
    Element encCertProps = xml.createElement( _name );
    _parent.appendChild( encCertProps );

    // <Name>
    elem = xml.createElement( "Name" );
    encCertProps.appendChild( elem );

    value = _cert.getSubjectCommonName();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // <Organization>
    elem = xml.createElement( "Organization" );
    encCertProps.appendChild( elem );

    value = _cert.getSubject().getOrganisation();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // <EncCertName>
    elem = xml.createElement( "EncCertName" );
    encCertProps.appendChild( elem );

    if( _certName != null ) {
      elem.appendChild( xml.createTextNode( _certName ) );
    }
  }

  /**
   * Never returns null; null input gives "". Encoding to UTF-8 and decoding back leaves ordinary
   * text unchanged, but the encoder replaces malformed input such as an unpaired surrogate, so
   * such a name comes back altered.
   */
  public static String getUTF8Encoded(String _input){
    if (_input == null)
      return "";
    CharBuffer cb = CharBuffer.wrap(_input);
    Charset charset = Charset.forName("UTF-8");
    ByteBuffer bb = charset.encode(cb);
    cb = charset.decode(bb);
    return cb.toString();
  }

  /**
   * PDF entries go to a separate path. Every other entry yields one Attachment element under root,
   * holding its Filename and one SignatureProperties per signature.
   */
  private static void createAttachmentTag(Element root, final MetaDataContainerParams _controller,
      final VIIDocumentEntry attEntry, String _containerName){

    if (attEntry instanceof PAdESDocumentEntry) {

      createPDFAttachmentTag(root, _controller, (PAdESDocumentEntry) attEntry, _containerName);
      return;
    }

    Element elem;
    String value;

    // <Attachment>
    Element attachment = root.getOwnerDocument().createElement("Attachment");
    root.appendChild(attachment);

    // The container attribute appears only for entries found inside another file.
    if( _containerName != null ) {

      attachment.setAttribute("container", _containerName);
    }

    // <Filename>
    elem = root.getOwnerDocument().createElement("Filename");
    attachment.appendChild(elem);

    value = getUTF8Encoded( attEntry.getFilename() );
    elem.appendChild(root.getOwnerDocument().createTextNode(value));

    if( attEntry.hasSignatureChilds() ) {

        for( VIISignatureEntry signatureEntry : attEntry.getSignatureChilds() ) {

            // <SignatureProperties>
            createSignatureProperties( attachment, "SignatureProperties", signatureEntry,
                      _controller );
        }

        // Status is set only when the entry has signatures, so an unsigned non-PDF attachment
        // carries no status attribute.
        String state = getState(attEntry.getCumulated());
        attachment.setAttribute("status", state);
    }

    // The message uses the JVM default locale, so its language depends on the machine that runs
    // the code.
    if (attEntry instanceof UnparsableDocumentEntry) {

        UnparsableDocumentEntry ud = (UnparsableDocumentEntry) attEntry;

        attachment.setAttribute("error_message",
            ud.getDocumentDescription().getCaption( Locale.getDefault() ) );
    }
  }

  /**
   * PDFs differ from other attachments: the status is written whenever the cumulated signal is not
   * NONE, even without signatures, and the signatures of all revisions gather under this one
   * Attachment element.
   */
  private static void createPDFAttachmentTag(Element root, final MetaDataContainerParams _controller,
      final PAdESDocumentEntry attEntry, String _containerName){

    Element elem;
    String value;

    // <Attachment>
    Element attachment = root.getOwnerDocument().createElement("Attachment");
    root.appendChild(attachment);

    if( _containerName != null ) {

      attachment.setAttribute("container", _containerName);
    }

    // <Filename>
    elem = root.getOwnerDocument().createElement("Filename");
    attachment.appendChild(elem);

    value = getUTF8Encoded( attEntry.getFilename() );
    if( value != null ) {
      elem.appendChild(root.getOwnerDocument().createTextNode(value));
      // From here on the PDF's own name is the container, so files found inside its revisions are
      // tagged with this PDF as container.
      _containerName = value;
    }

    if( attEntry.getCumulated() != Signal.NONE ) {

        String state = getState(attEntry.getCumulated());
        attachment.setAttribute("status", state);
    }

    // Children are expected to be revisions; anything else is only logged at debug level and
    // produces no output.
    for (VIIDocumentEntry documentChild : attEntry.getDocumentChilds() ) {

      if( documentChild instanceof PAdESRevisionEntry ) {

        parseRevision(root, attachment, _controller, (PAdESRevisionEntry) documentChild, _containerName);
      } else {

        LOG.debug("this shouldn't happen, but... " + documentChild.getClass().getSimpleName());
      }
    }
  }

  /**
   * Signatures of this revision are added to the enclosing PDF's Attachment element, not a new
   * one. Nested revisions recurse with the same element, so recursion depth follows the revision
   * nesting.
   */
  private static void parseRevision(Element root, Element attachment,
      final MetaDataContainerParams _controller, PAdESRevisionEntry attEntry, String _containerName){

    if( attEntry.hasSignatureChilds() ) {
      for( VIISignatureEntry signatureEntry : attEntry.getSignatureChilds() ) {

        // <SignatureProperties>
        createSignatureProperties( attachment, "SignatureProperties", signatureEntry,
            _controller );
      }
    }

    for (VIIDocumentEntry documentChild : attEntry.getDocumentChilds() ) {

      if( documentChild instanceof PAdESRevisionEntry ) {

        parseRevision(root, attachment, _controller, (PAdESRevisionEntry) documentChild, _containerName);
      } else if ( documentChild instanceof PAdESDocumentEntry ) {

        // An embedded PDF gets its own Attachment directly under root, not inside the enclosing
        // one, with the outer PDF name as container.
        createPDFAttachmentTag(root, _controller, (PAdESDocumentEntry) documentChild, _containerName);
      } else {

        createAttachmentTag(root, _controller, documentChild, _containerName);
      }
    }
  }

  /**
   * The element name is supplied by the caller, "AuthorSignature" for message signatures and
   * "SignatureProperties" for attachments.
   */
  private static void createSignatureProperties(Element _parent, String _name,
      final VIISignatureEntry _entry, final MetaDataContainerParams _controller){

    Document xml = _parent.getOwnerDocument();

    Element elem;
    String value;

    // <SignatureProperties>
    Element signatureProperties = xml.createElement( _name );
    _parent.appendChild( signatureProperties );

    Signal _integrity = _entry.getIntegrity();
    if( _integrity == null ) {

      // A missing integrity result counts as failed, so getIntegrity writes "false".
      _integrity = Signal.RED;
    }
    signatureProperties.setAttribute( "integrity", getIntegrity( _integrity ) );

    // True only for the six listed qualification levels; any other level, including null, gives
    // "false".
    signatureProperties.setAttribute( "qualifiedSignature", Boolean.toString(
        _entry.getQuality() == QLevel.QCPPLUS
      ||  _entry.getQuality() == QLevel.QCPPLUSSEAL
      || _entry.getQuality() == QLevel.QCPPLUS_ACCREDITED
      || _entry.getQuality() == QLevel.QCPPLUS_DE
      || _entry.getQuality() == QLevel.QCPPLUSSEAL_DE
      ||   _entry.getQuality() == QLevel.QCPPLUS_DE_ACCREDITED) );

    // <CertCheckTime>
    elem = xml.createElement( "CertCheckTime" );
    signatureProperties.appendChild( elem );

    // CertCheckTime is always emitted and left empty when no verification time is known.
    value = getXSDateTimeString( _entry.getVerificationTime() );
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    Date signingTime = _entry.getSigningTime();

    VIICertEntry author = _entry.getAuthor();
    // Without an author, certValidity is "unknown" because getState maps YELLOW there, and the
    // element keeps only integrity, qualifiedSignature and CertCheckTime.
    if( author == null ) {

      signatureProperties.setAttribute( "certValidity", getState( Signal.YELLOW ) );

      return;
    }
    signatureProperties.setAttribute( "certValidity", getState( author.getIdentity() ) );

    FlatCertificate cert = _entry.getAuthor().getCertificate();
    // With no certificate the certValidity attribute stays, but no time or certificate child
    // elements follow.
    if( cert == null ) {
      return;
    }

    // without a signing time, fall back to the signature timestamps properties
    if( signingTime == null ) {

      // The lookup key is the Base64 form of the author certificate's SHA-1 fingerprint. The
      // properties object must be non-null whenever the entry has no signing time.
      String s = _controller.getSignatureTimestampsProperties().getProperty(
          Base64.toBase64String( cert.getFingerprint( "SHA-1" ) ) );
      if( s != null ) {

        // stored as milliseconds string
        long sTime = Long.parseLong( s );
        signingTime = new Date( sTime );
      }
    }

    // SigningTime is omitted when neither the signature nor the properties give a time.
    if( signingTime != null ) {

      // <SigningTime>
      elem = xml.createElement( "SigningTime" );
      signatureProperties.appendChild( elem );

      value = getXSDateTimeString( signingTime );
      if( value != null ) {
        elem.appendChild( xml.createTextNode( value ) );
      }
    }

    // <SigCertName>
    elem = xml.createElement( "SigCertName" );
    signatureProperties.appendChild( elem );

    // The certificate file name is the serial number string plus ".crt", for example serial
    // "12345" gives "12345.crt"; the concatenation is never null, so this element is always
    // filled.
    value = cert.getSerialNumber().getValueAsString() + ".crt";
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // <X509SubjectName>
    elem = xml.createElement( "X509SubjectName" );
    signatureProperties.appendChild( elem );

    value = cert.getSubjectCommonName();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // <X509SerialNumber>
    elem = xml.createElement( "X509SerialNumber" );
    signatureProperties.appendChild( elem );

    value = cert.getSerialNumber().getValueAsString();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }

    // <X509IssuerName>
    elem = xml.createElement( "X509IssuerName" );
    signatureProperties.appendChild( elem );

    value = cert.getIssuerCommonName();
    if( value != null ) {
      elem.appendChild( xml.createTextNode( value ) );
    }
  }

  /**
   * Nothing is emitted when there is neither a business card file name nor a business card
   * document. If only the file name exists, the card document is null and an empty BusinessCard
   * element results.
   */
  private static void createOriginator(Element _parent, final MetaDataContainerParams _controller) {

    Document xml = _parent.getOwnerDocument();

    if( _controller.getBusinessCardXMLFileName() == null
      && _controller.getOriginatorBusinessCard() == null ) {

      return;
    }

    // <Originator>
    Element participant = xml.createElement( "Originator" );
    _parent.appendChild( participant );

    // <EncryptionCertificate>
    createEncCertProps( participant, "EncryptionCertificate", _controller.getOriginator(), "originator.crt" );

    Document bc = _controller.getOriginatorBusinessCard();

    createBusinessCard( participant, bc );
  }

  /**
   * The BusinessCard element is appended before the null check, so a null card still leaves an
   * empty element. For each key except the certificate and fingerprint ones that has a metadata
   * name, an element is emitted in BCKey.values() order and filled with the first child node value
   * of the first matching tag.
   */
  private static void createBusinessCard(Element _parent, final Document _bc){

    Document xml = _parent.getOwnerDocument();

    // <BusinessCard>
    Element businessCard = xml.createElement( "BusinessCard" );
    _parent.appendChild( businessCard );

    Element elem;
    String value;
    if( _bc == null )
    {
      return;
    }

    BCKey[] keys = BCKey.values();

    for( BCKey bcKey : keys )
    {

      if( bcKey == BCKey.USER_CERTIFICATE || bcKey == BCKey.FINGERPRINT )
      {

        continue;
      }

      // <XYZ>
      String name = bcKey.getMetaDataContainerName();

      if( name == null )
      {

        continue;
      }
      elem = xml.createElement( name );
      businessCard.appendChild( elem );

      // Only the first match counts; a missing tag leaves the element empty.
      NodeList nodeList = _bc.getElementsByTagName( bcKey.getBCXMLTagName() );

      if( nodeList.getLength() == 0 )
      {

        continue;
      }

      Node item = nodeList.item( 0 );

      Node firstChild = item.getFirstChild();
      if( firstChild == null )
      {

        continue;
      }

      // If that first child is an element, DOM returns a null node value and the output element
      // stays empty.
      value = firstChild.getNodeValue();
      if( value != null )
      {
        elem.appendChild( xml.createTextNode( value ) );
      }
    }
  }

  /**
   * GREEN gives "valid", RED gives "invalid", and every other signal or null gives "unknown".
   */
  public static String getState(Signal _signal ) {

    return _signal == Signal.GREEN ? "valid" : _signal == Signal.RED ? "invalid" : "unknown";
  }

  /**
   * Only GREEN gives "true"; null and every other signal give "false".
   */
  public static String getIntegrity(Signal _signal ) {

    return _signal == Signal.GREEN ? Boolean.toString( true ) : Boolean.toString( false );
  }

  /**
   * Formats in the JVM default time zone. Pattern "Z" yields an offset like "+0130", which is
   * split into "+01" and "30" with a colon between, giving for example "...T12:00:00.000+01:30" as
   * xs:dateTime expects.
   */
  public static String getXSDateTimeString(Date _time ) {

    if( _time == null ) {
      return null;
    }

    StringBuffer stb = new StringBuffer();
    stb.append( new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" ).format( _time ) );
    String tz = new SimpleDateFormat( "Z" ).format( _time );
    stb.append( tz.substring( 0, 3 ) );
    stb.append( ':' );
    stb.append( tz.substring( 3, 5 ) );

    return stb.toString();
  }

  /**
   *
   * @param _controller
   * @throws IOException
   * @throws TransformerException
   */
  public static void generate(final MetaDataContainerParams _controller ) throws IOException, TransformerException {

    // Null params make getDocument return null, which is then handed to the writer.
    Document doc = getDocument( _controller );

    File xml = _controller.getXMLTargetFile();

    // The XML file must be written first, because the transform below reads this file back as its
    // input.
    XML.toStream( doc, xml );


    if( _controller.shouldCreateTransferNotation() ) {
      String s = MetaDataContainer.class.getName();
      // Keeps the package prefix including its trailing dot, then turns it into a resource path,
      // so the stylesheet is loaded from "/de/dalrefen/metadatacontainer/transfervermerk.xsl".
      s = s.substring( 0, s.lastIndexOf( '.' ) + 1 );
      s = s.replace( '.', '/' );

      InputStream xsl = MetaDataContainer.class
          .getResourceAsStream( new StringBuilder( 20 ).append( '/' ).append( s ).append( "transfervermerk.xsl" ).toString() );

      // getStringFromInputStream closes the resource stream. A null result means the resource is
      // missing or unreadable, and the early return then also skips the report step at the end.
      String xslString = getStringFromInputStream( xsl );

      if (xslString == null){
        LOG.warn("Could not found transfervermerk.xsl");
        return;
      }

      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");

      // Only the first occurrence of the placeholder is replaced, with the current time in the JVM
      // default time zone and the day.month.year format above.
      xslString = xslString.replaceFirst("CURRENTDATE", sdf.format(new Date( System.currentTimeMillis() )));


      // The text was decoded as UTF-8, so it is encoded back the same way before the stylesheet is
      // parsed.
      byte[] bytes = xslString.getBytes( "UTF-8" );

      xsl = new ByteArrayInputStream( bytes );

      File htm = _controller.getHTMLTargetFile();

      // The HTML target must have a parent directory. A failed mkdirs is only logged; opening the
      // output stream below then fails with an IOException.
      if( !htm.getParentFile().exists() && !htm.getParentFile().mkdirs() ) {

        LOG.warn( "Could not create directory: " + htm.getParentFile().getAbsolutePath() );
      }

      TransformerFactory factory = TransformerFactory.newInstance();
      // Secure processing makes the transformer limit the stylesheet, for example by refusing
      // extension functions.
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

      Transformer transformer =
          factory.newTransformer(
          new StreamSource( xsl ) );

      transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
      // Try-with-resources closes the HTML stream even when the transform throws.
      try (OutputStream os = new FileOutputStream( htm )) {
        transformer.transform(
          new StreamSource( xml ),
          new StreamResult( os ) );
      }
    }

    // Runs when either report target is set; the PDF target is passed to generate, possibly as
    // null, before the XML target is set on the report.
    if( _controller.getPdfPruefvermerk() != null || _controller.getXmlPruefvermerk() != null ) {

        PruefvermerkReport report = new PruefvermerkReport(_controller);
        report.generate( _controller.getPdfPruefvermerk() );
        report.setXmlPruefvermerk( _controller.getXmlPruefvermerk() );
    }
  }

  /**
   * Reads the whole stream in 8 KB chunks and decodes it as UTF-8. Returns null for a null stream
   * or on a read error, and closes the input on every path that gets past the null check.
   */
  private static String getStringFromInputStream(InputStream _in){
    if( _in == null ) {
      return null;
    }

    int readBytes;
    ByteArrayOutputStream out = new ByteArrayOutputStream( 8 * 1024 );

    try
    {

      byte[] buffer = new byte[8 * 1024];
      while( ( readBytes = _in.read( buffer ) ) != -1 )
      {
        out.write( buffer, 0, readBytes );
      }
      return out.toString( "UTF-8" );
    }
    catch( IOException ex )
    {

      LOG.error( "", ex );
      return null;
    }
    finally
    {

      try
      {
        _in.close();
      }
      catch( IOException ex )
      {
        LOG.error( "", ex );
      }

      try
      {
        out.close();
      }
      catch( IOException ex )
      {
        LOG.error( "", ex );
      }
    }
  }

  /**
   * Writes the given inputstream into the given file. If folders are missing, they will be created. If file exists, it will be
   * overwritten
   *
   * @param _in
   * @param _file
   * @return true, if file write was successful
   */
  public static boolean streamToFile(InputStream _in, File _file ) {

    // The file must have a parent directory, otherwise getParentFile returns null. After the null
    // check the input stream is closed on every path, including failure.
    if( _in == null ) {

      return false;
    }

    File parentFolder = _file.getParentFile();
    if( !parentFolder.exists() && !parentFolder.mkdirs() ) {

      return false;
    }

    FileOutputStream fos = null;
    try {

      fos = new FileOutputStream( _file );

      int readBytes;
      byte buffer[] = new byte[8 * 1024];

      while( ( readBytes = _in.read( buffer ) ) != -1 ) {

        fos.write( buffer, 0, readBytes );
      }

      // Write errors are logged at info level and return false; bytes already written stay in the
      // file.
      return true;
    } catch( IOException ex ) {

      LOG.info( "", ex );
      return false;
    }
    finally {

      try {
        _in.close();
      } catch( IOException ex )
      {
        LOG.error( "", ex );
      }

      if( fos != null ) {

        try {
          fos.close();
        }
        catch( Exception ex ) {

          LOG.error( "", ex );
        }
      }
    }
  }
}
