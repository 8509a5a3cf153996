/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi.xml.marshall;

import bos.vr.profile.v1_3.core.DocumentType;

import de.dalrefen.vii.common.SignalReason;
import de.dalrefen.vii.doctype.VIIEntry;

import java.util.IdentityHashMap;
import java.util.Map;

/** One DocumentType per entry, and the result codes every pre-marshaller of the sheet put. */
public class MarshallingContext {
    private final Map<VIIEntry, DocumentType> docs = new IdentityHashMap<>();
    private final Map<SignalReason, String> codes = new java.util.HashMap<>();

    public Map<SignalReason, String> getVerificationResults() {
        return codes;
    }

    public DocumentType getDoc(VIIEntry entry) {
        return docs.computeIfAbsent(entry, e -> new DocumentType());
    }
}
