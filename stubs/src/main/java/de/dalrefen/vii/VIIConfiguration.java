/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.io.File;

/** What parsers and aggregators see of the VII. */
public interface VIIConfiguration {
    VIIPlugIn<?> getPlugInForName(String name);

    <E extends VIIDocumentEntry> Aggregator<E> getAggregatorFor(E entry);

    VIIController getController();

    /** Offers unpacked content to the first plug-in that can open it, with parent as its parent. */
    void processInnerContent(File content, VIIDocumentEntry parent, VIITempFileManager tempFileManager) throws Exception;
}
