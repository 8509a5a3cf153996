/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi.xml.marshall.impl;

import bos.vr.profile.v1_3.core.DocumentType;

import de.dalrefen.vi.xml.marshall.MarshallingContext;
import de.dalrefen.vi.xml.marshall.PreMarshaller;
import de.dalrefen.vi.xml.marshall.PreMarshallerException;
import de.dalrefen.vii.common.SignalReason;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Fills name, status and results: each cumulated reason as its code, else its key. */
public class VIIDocumentEntryPreMarshaller<E extends VIIDocumentEntry> implements PreMarshaller<E> {
    private final Class<E> entryClass;
    private final Map<SignalReason, String> results = new HashMap<>();
    private final List<String> contextPaths = new ArrayList<>();
    private final List<String> schemaSources = new ArrayList<>();

    public VIIDocumentEntryPreMarshaller(Class<E> entryClass) {
        this.entryClass = entryClass;
    }

    @Override
    public Class<E> getEntryClass() {
        return entryClass;
    }

    public void addContextPath(String contextPath) {
        contextPaths.add(contextPath);
    }

    public void addSchemaSource(String schemaSource) {
        schemaSources.add(schemaSource);
    }

    public void putVerificationResult(SignalReason reason, String code) {
        results.put(reason, code);
    }

    public Map<SignalReason, String> getVerificationResults() {
        return results;
    }

    @Override
    public void preMarshall(E entry, MarshallingContext context) throws PreMarshallerException {
        DocumentType doc = context.getDoc(entry);
        doc.setName(entry.getFilename());
        doc.setStatus(entry.getCumulated().light);
        doc.setCachedFile(entry.getCachedFile());
        for (SignalReason reason : entry.getCumulatedReasons()) {
            doc.getResults().add(results.getOrDefault(reason, context.getVerificationResults().getOrDefault(reason, reason.getKey())));
        }
    }
}
