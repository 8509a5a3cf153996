package de.dalrefen.xml;

import de.governikus.utils.secutils.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XML
{

  private static final Logger LOG = LogManager.getLogger(XML.class);

  private static DocumentBuilderFactory dbf = null;
  
  private static synchronized DocumentBuilder getDBWithNSAware()
  {
    // The factory is created lazily on first use, under the class lock, and then shared, so the XXE
    // protection is applied once and every builder made from it inherits those settings.
    if(dbf == null)
    {
      dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      
      SecurityUtils.protectFactoryAgainstXXE(dbf);
    }
    
    try
    {
      // Returns null if the builder cannot be created; the callers pass that null on to their own
      // callers instead of throwing.
      return dbf.newDocumentBuilder();
    }
    catch(ParserConfigurationException ex)
    {
      LOG.error("", ex);
      return null;
    }
    
  }
  
  
  public static void toStream(Document _doc, File _file)
    throws java.io.IOException, TransformerException
  {
    // The stream opened here is closed by the overload below, even when the transform fails.
    toStream(_doc, new FileOutputStream(_file));
  }
  
  
  public static void toStream(Document _doc, OutputStream _os) throws TransformerException
  {
    if(_os == null)
    {
      // A null stream writes nothing and raises no error.
      return;
    }
    
    try
    {
      TransformerFactory tf = TransformerFactory.newInstance();
      // setFeatures may leave secure processing unset without reporting it, so it is set again
      // here, where an unsupported value throws instead of being skipped.
      setFeatures(tf);
      tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer copy = tf.newTransformer();
      
      copy.setOutputProperty(OutputKeys.INDENT, "yes");
      copy.setOutputProperty(OutputKeys.METHOD, "xml");
      copy.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      // The output declares and writes UTF-8 whatever encoding the source document used.
      copy.setOutputProperty(OutputKeys.ENCODING, "utf-8");
      
      copy.transform(new DOMSource(_doc), new StreamResult(_os));
      
    }
    finally
    {
      try
      {
        // Closing always happens, including after a TransformerException, and a failure while
        // closing is ignored.
        _os.close();
      }
      catch(IOException e)
      {
      }
    }

  }
  
  
  
  public static InputStream asStream(Document _doc) throws TransformerException
  {
    TransformerFactory tf = TransformerFactory.newInstance();
    setFeatures(tf);
    tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    Transformer copy = tf.newTransformer();
    
    copy.setOutputProperty(OutputKeys.INDENT, "yes");
    copy.setOutputProperty(OutputKeys.METHOD, "xml");
    copy.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    copy.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Serializes only the root element, so the doctype and any comments or processing instructions
    // outside it are left out of the output, unlike toStream which serializes the whole document.
    DOMSource domSource = new DOMSource(_doc.getDocumentElement());
    copy.transform(domSource, new StreamResult(baos));

    return new ByteArrayInputStream(baos.toByteArray());
  }
  
  public static Document createDocument()
  {
    DocumentBuilder docbuilder = getDBWithNSAware();
    if(docbuilder == null) return null;
    
    // reset brings the builder back to its factory settings before each use.
    docbuilder.reset();
    return docbuilder.newDocument();
  }
  
  public static Document fromStream(File xml) throws org.xml.sax.SAXException, java.io.IOException
  {
    DocumentBuilder docbuilder = getDBWithNSAware();
    if(docbuilder == null) return null;
    
    docbuilder.reset();
    return docbuilder.parse(xml);
  }
  
  
  public static Document fromStream(InputStream xml) throws org.xml.sax.SAXException, java.io.IOException
  {
    DocumentBuilder docbuilder = getDBWithNSAware();
    if(docbuilder == null) return null;
    
    docbuilder.reset();
    return docbuilder.parse(xml);
  }
  
  /**
   * Disables DTD and external entity processing on the given factory.
   * Features the factory does not support are skipped.
   *
   * @param tf the TransformerFactory this method secures
   */
  public static void setFeatures(TransformerFactory tf) 
  {
    // This is the PRIMARY defense. If DTDs (doctypes) are disallowed, almost all XML entity attacks are prevented
    addFeature( tf, "http://apache.org/xml/features/disallow-doctype-decl", true);
    
    //This feature has to be used together with the following one, otherwise it will not protect you from XXE for sure
    addFeature( tf, "http://xml.org/sax/features/external-general-entities", false);

    //This feature has to be used together with the previous one, otherwise it will not protect you from XXE for sure
    addFeature( tf, "http://xml.org/sax/features/external-parameter-entities", false);

    // Disable external DTDs as well
    addFeature( tf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    addFeature( tf, "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
    
    
    addFeature( tf, XMLConstants.FEATURE_SECURE_PROCESSING, true);

    // ACCESS_EXTERNAL_DTD and ACCESS_EXTERNAL_STYLESHEET are attribute names rather than features,
    // so setFeature will likely reject them and addFeature skips them silently.
    addFeature( tf, XMLConstants.ACCESS_EXTERNAL_DTD, false);
    addFeature( tf, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, false);
  }
  
  private static void addFeature(TransformerFactory tf, String feature, boolean value) 
  {
    try 
    {
      // Any exception from an unsupported feature is swallowed, so every call in setFeatures is
      // best effort and the factory keeps working with whatever the implementation accepts.
      tf.setFeature(feature, value);
    } 
    catch(Exception e)
    {
      // unsupported feature, ignored
    }
  }
  
  
}
