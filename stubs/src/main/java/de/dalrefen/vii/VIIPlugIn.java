/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vi.xml.marshall.PreMarshaller;
import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.doctype.SourceDocument;

import java.util.List;

public interface VIIPlugIn<P extends VIIParser> {
    String getName();

    Class<? extends SourceDocument> getSourceClass();

    /** A parser that can open source, else an UnparsableParser for it. */
    VIIParser newParser(SourceDocument source, VIITempFileManager tempFileManager);

    List<Aggregator<?>> getAggregators();

    List<PreMarshaller<?>> getPreMarshallers();

    /** Called by the VII on register. */
    void setVII(VII vii);
}
