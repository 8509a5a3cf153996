/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.vi.xml.marshall.PreMarshaller;
import de.dalrefen.vii.ControllerAware;
import de.dalrefen.vii.VII;
import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.VIIParser;
import de.dalrefen.vii.VIIPlugIn;
import de.dalrefen.vii.VIITempFileManager;
import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.doctype.unparsable.UnparsableParser;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVIIPlugIn<P extends VIIParser> implements VIIPlugIn<P> {
    private final String name;
    private final Class<? extends SourceDocument> sourceClass;
    private final Class<P> parserClass;
    private List<Aggregator<?>> aggregators = new ArrayList<>();
    private List<PreMarshaller<?>> preMarshallers = new ArrayList<>();
    private VII vii;

    protected AbstractVIIPlugIn(String name, Class<? extends SourceDocument> sourceClass, Class<P> parserClass) {
        this.name = name;
        this.sourceClass = sourceClass;
        this.parserClass = parserClass;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<? extends SourceDocument> getSourceClass() {
        return sourceClass;
    }

    @Override
    public void setVII(VII vii) {
        this.vii = vii;
    }

    @Override
    public VIIParser newParser(SourceDocument source, VIITempFileManager tempFileManager) {
        P parser;
        try {
            parser = parserClass.getConstructor(VIIConfiguration.class).newInstance(vii);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        parser.setTempFileManager(tempFileManager);
        ControllerAware.handOn(parser, vii.getController());
        return parser.canOpen(source) ? parser : new UnparsableParser(vii, source);
    }

    /** The live list. */
    @Override
    public List<Aggregator<?>> getAggregators() {
        return aggregators;
    }

    public void setAggregators(List<Aggregator<?>> aggregators) {
        this.aggregators = aggregators;
    }

    @Override
    public List<PreMarshaller<?>> getPreMarshallers() {
        return preMarshallers;
    }

    public void setPreMarshallers(List<PreMarshaller<?>> preMarshallers) {
        this.preMarshallers = preMarshallers;
    }
}
