/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.aggregate.sigg;

import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReasons;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;

/** Folds the signatures and children of a document into its cumulated signal. */
public class DocumentAggregator<E extends VIIDocumentEntry> implements Aggregator<E> {
    protected VIIConfiguration vii;
    private final Class<E> entryClass;

    public DocumentAggregator(Class<E> entryClass) {
        this.entryClass = entryClass;
    }

    public void setVII(VIIConfiguration vii) {
        this.vii = vii;
    }

    @Override
    public Class<E> getEntryClass() {
        return entryClass;
    }

    @Override
    public void aggregateResults(E entry) {
        for (VIISignatureEntry sig : entry.getSignatureChilds()) {
            Signal identity = sig.getAuthor() == null ? Signal.YELLOW : sig.getAuthor().getIdentity();
            sig.setCumulated(Signal.max(sig.getIntegrity(), identity));
            cumulate(entry, sig.getCumulated());
        }
        for (VIIDocumentEntry child : entry.getDocumentChilds()) {
            vii.getAggregatorFor(child).aggregateResults(child);
            cumulate(entry, child.getCumulated());
        }
        entry.addCumulatedReason(SignalReasons.getSignalReasonForSignal(entry.getCumulated()));
    }

    /** Raises the entry to at least s. */
    protected void cumulate(VIIDocumentEntry entry, Signal s) {
        entry.setCumulated(Signal.max(entry.getCumulated(), s));
    }
}
