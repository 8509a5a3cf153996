/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi.xml;

import bos.vr.profile.v1_3.core.DocumentType;

import de.dalrefen.vi.InspectionSheet;
import de.dalrefen.vi.xml.marshall.MarshallingContext;
import de.dalrefen.vi.xml.marshall.PreMarshaller;
import de.dalrefen.vi.xml.marshall.impl.VIIDocumentEntryPreMarshaller;
import de.dalrefen.vii.VII;
import de.dalrefen.vii.VIIPlugIn;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Writes a response as one XML file, each entry through the pre-marshaller for its class. */
public class XMLInspectionSheet implements InspectionSheet {
    private final VII vii;
    private boolean formatOutputXML;
    private boolean writeDocumentContent;
    private final Map<String, Object> additionalData = new LinkedHashMap<>();

    public XMLInspectionSheet(VII vii) {
        this.vii = vii;
    }

    public void setFormatOutputXML(boolean formatOutputXML) {
        this.formatOutputXML = formatOutputXML;
    }

    public void setWriteDocumentContent(boolean writeDocumentContent) {
        this.writeDocumentContent = writeDocumentContent;
    }

    public void addAdditionalData(String name, Object value) {
        additionalData.put(name, value);
    }

    @Override
    public void process(VIIResponse response, File file) {
        try {
            MarshallingContext context = new MarshallingContext();
            for (VIIPlugIn<?> p : vii.getPlugIns()) {
                for (PreMarshaller<?> pm : p.getPreMarshallers()) {
                    if (pm instanceof VIIDocumentEntryPreMarshaller) {
                        context.getVerificationResults().putAll(((VIIDocumentEntryPreMarshaller<?>) pm).getVerificationResults());
                    }
                }
            }
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElement("VerificationReport");
            xml.appendChild(root);
            root.setAttribute("OverallStatus", response.getCumulated().light);
            for (VIIDocumentEntry doc : response.getDocumentChilds()) {
                root.appendChild(marshal(doc, context, xml));
            }
            for (Map.Entry<String, Object> e : additionalData.entrySet()) {
                Element data = xml.createElement("AdditionalData");
                data.setAttribute("name", e.getKey());
                Object v = e.getValue();
                data.setTextContent(v instanceof Enum ? (String) v.getClass().getMethod("value").invoke(v) : String.valueOf(v));
                root.appendChild(data);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, formatOutputXML ? "yes" : "no");
            t.transform(new DOMSource(xml), new StreamResult(file));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Element marshal(VIIDocumentEntry entry, MarshallingContext context, Document xml) throws Exception {
        PreMarshaller pm = new VIIDocumentEntryPreMarshaller<>(VIIDocumentEntry.class);
        for (VIIPlugIn<?> p : vii.getPlugIns()) {
            for (PreMarshaller<?> candidate : p.getPreMarshallers()) {
                if (candidate.getEntryClass().isInstance(entry)) {
                    pm = candidate;
                }
            }
        }
        pm.preMarshall(entry, context);
        DocumentType doc = context.getDoc(entry);
        Element e = xml.createElement("Document");
        e.setAttribute("name", String.valueOf(doc.getName()));
        e.setAttribute("status", doc.getStatus());
        if (doc.getType() != null) {
            e.setAttribute("type", doc.getType());
        }
        for (String result : doc.getResults()) {
            Element r = xml.createElement("Result");
            r.setTextContent(result);
            e.appendChild(r);
        }
        if (writeDocumentContent && doc.getCachedFile() != null && doc.getCachedFile().isFile()) {
            Element c = xml.createElement("Content");
            c.setTextContent(Base64.getEncoder().encodeToString(Files.readAllBytes(doc.getCachedFile().toPath())));
            e.appendChild(c);
        }
        for (VIIDocumentEntry child : entry.getDocumentChilds()) {
            e.appendChild(marshal(child, context, xml));
        }
        return e;
    }
}
