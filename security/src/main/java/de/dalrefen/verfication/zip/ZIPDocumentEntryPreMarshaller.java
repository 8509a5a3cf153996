/*
 * Sets up XML output for a ZIP result entry. It registers the ZIP context path and schema, maps
 * the content-less CMS reason to its status message, and then marks the produced document as a ZIP
 * document.
 */
package de.dalrefen.verfication.zip;

import bos.vr.profile.v1_0.zip.ZIPDocumentType;
import bos.vr.profile.v1_0.zip.ZIPStatusMessageEnum;
import bos.vr.profile.v1_3.core.DocumentType;

import de.dalrefen.vi.xml.marshall.MarshallingContext;
import de.dalrefen.vi.xml.marshall.PreMarshallerException;
import de.dalrefen.vi.xml.marshall.impl.VIIDocumentEntryPreMarshaller;

/**
 * Marshall the zip result into xml.
 * 
 *
 */
public class ZIPDocumentEntryPreMarshaller extends VIIDocumentEntryPreMarshaller<ZIPDocumentEntry> {

    /**
     * Create new ZIPDocumentEntryPreMarshaller.
     */
    public ZIPDocumentEntryPreMarshaller() {
        super(ZIPDocumentEntry.class);
        addContextPath(ZIPConstants.ZIP_CONTEXT_PATH);
        addSchemaSource(ZIPConstants.ZIP_SCHEMA_PATH);
        putVerificationResult(ZIPSignalReasons.CMS_ZIPENTRY_WITHOUT_CONTENT, 
                ZIPStatusMessageEnum.CMSENTRYWITHOUTCONTENT.value());
    }

    @Override
    public void preMarshall(ZIPDocumentEntry doc, MarshallingContext context) throws PreMarshallerException {
        super.preMarshall(doc, context);
        DocumentType docType = context.getDoc(doc);
        // Because this runs after super.preMarshall, any type the base call set is overwritten
        // with the ZIP document type.
        docType.setType(ZIPDocumentType.DOCUMENTTYPE.value());
    }


}
