/*
 * Merges the results of the files found in a ZIP container into the container's own entry. Each
 * child is handled in one of three ways. A child marked as having no content is swapped for a
 * fresh CMS entry that carries the ZIP-specific reason. A PAdES child whose cumulated signal is
 * NONE is dropped. Any other child runs its own aggregator, and its signal and reasons are then
 * merged into the container entry.
 */
package de.dalrefen.verfication.zip;

import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.aggregate.sigg.DocumentAggregator;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReason;
import de.dalrefen.vii.common.SignalReasons;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;

import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;

/**
 * Aggregator for the whole zip-container.
 * 
 *
 */
public class ZIPAggregator extends DocumentAggregator<ZIPDocumentEntry> {

    /**
     * Create new ZIPAggregator 
     */
    public ZIPAggregator() {
        super(ZIPDocumentEntry.class);
    }
    
    @Override
    public void aggregateResults(ZIPDocumentEntry documentEntry) {
        
        List<VIIDocumentEntry> documentChilds = documentEntry.getDocumentChilds();
        // A ListIterator is used so that children can be replaced or removed during the loop
        // without a ConcurrentModificationException.
        ListIterator<VIIDocumentEntry> it = documentChilds.listIterator();
        while (it.hasNext()) {
            
            VIIDocumentEntry childDocumentEntry = it.next();
            SortedSet<SignalReason> cumulatedReasons = childDocumentEntry.getCumulatedReasons();
            // The replacement entry is neither aggregated nor cumulated into the container, so its
            // signal does not affect the ZIP result.
            if (cumulatedReasons.contains(SignalReasons.INT_NO_CONTENTyellow)) {
                
                // CMS File has no content!
                CMSDocumentEntry contentMissingEntry = new CMSDocumentEntry(null);
                contentMissingEntry.setCachedFile(childDocumentEntry.getCachedFile());
                contentMissingEntry.setFilename(childDocumentEntry.getFilename());
                contentMissingEntry.setParent(childDocumentEntry.getParent());
                contentMissingEntry.addCumulatedReason(ZIPSignalReasons.CMS_ZIPENTRY_WITHOUT_CONTENT);
                // The new entry takes over the file, name and parent of the old one, but none of
                // its other reasons.
                it.set(contentMissingEntry);
                continue;
                
            }
            
            Aggregator<VIIDocumentEntry> docStrategy = vii.getAggregatorFor(childDocumentEntry);
            docStrategy.aggregateResults(childDocumentEntry);
            // This runs after the child's aggregator, so a PAdES child is only dropped if its
            // signal is still NONE once aggregated.
            if ((childDocumentEntry instanceof PAdESDocumentEntry)
                    && (childDocumentEntry.getCumulated() == Signal.NONE)) {
                it.remove();
            } else {
                cumulate(documentEntry, childDocumentEntry.getCumulated());
                documentEntry.addCumulatedReasons(cumulatedReasons);
            }
        }
    }
}
