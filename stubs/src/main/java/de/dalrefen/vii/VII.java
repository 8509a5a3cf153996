/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vi.InspectionSheet;
import de.dalrefen.vi.html.HTMLInspectionSheet;
import de.dalrefen.vi.xml.XMLInspectionSheet;
import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.aggregate.sigg.DocumentAggregator;
import de.dalrefen.vii.doctype.FileDocument;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.unparsable.UnparsableParser;
import de.dalrefen.vii.xkms.XKMSServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The engine: registered plug-ins, the controller and the XKMS server; makes requests. */
public class VII implements VIIConfiguration {
    private final VIIController controller;
    private final List<VIIPlugIn<?>> plugIns = new ArrayList<>();
    private String securityProviderName;
    private XKMSServer xkmsServer;

    public static class Factory {
        public static VII newInstance(VIIController controller) {
            return new VII(controller);
        }
    }

    private VII(VIIController controller) {
        this.controller = controller;
    }

    public void register(VIIPlugIn<?> plugIn) {
        plugIns.add(plugIn);
        plugIn.setVII(this);
        for (Aggregator<?> a : plugIn.getAggregators()) {
            if (a instanceof DocumentAggregator) {
                ((DocumentAggregator<?>) a).setVII(this);
            }
        }
        ControllerAware.handOn(plugIn, controller);
    }

    public List<VIIPlugIn<?>> getPlugIns() {
        return plugIns;
    }

    @Override
    public VIIController getController() {
        return controller;
    }

    public void setSecurityProviderName(String securityProviderName) {
        this.securityProviderName = securityProviderName;
    }

    public void setXKMSServer(XKMSServer xkmsServer) {
        this.xkmsServer = xkmsServer;
    }

    public XKMSServer getXKMSServer() {
        return xkmsServer;
    }

    public VIITempFileManager getTempFileManager() {
        return controller instanceof VIITempFileManagerHolder
                ? ((VIITempFileManagerHolder) controller).getTempFileManager() : null;
    }

    public void setTempDirectory(File dir) {
        VIITempFileManager manager = getTempFileManager();
        if (manager instanceof VIITemporaryDirectoryHolder) {
            ((VIITemporaryDirectoryHolder) manager).setTempDirectory(dir);
        }
    }

    public VIIRequest newRequest() {
        return new VIIRequest(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends InspectionSheet> T newInspectionSheet(InspectionSheet.Output output) {
        return (T) (output == InspectionSheet.Output.HTML ? new HTMLInspectionSheet(this) : new XMLInspectionSheet(this));
    }

    @Override
    public VIIPlugIn<?> getPlugInForName(String name) {
        for (VIIPlugIn<?> p : plugIns) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    VIIPlugIn<?> getPlugInFor(SourceDocument source) {
        for (VIIPlugIn<?> p : plugIns) {
            if (p.getSourceClass() == source.getClass()) {
                return p;
            }
        }
        throw new IllegalArgumentException("no plug-in for " + source.getClass().getName());
    }

    /** The last aggregator of the plug-ins whose entry class is the entry's class or a superclass of it. */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <E extends VIIDocumentEntry> Aggregator<E> getAggregatorFor(E entry) {
        Aggregator<E> found = null;
        for (VIIPlugIn<?> p : plugIns) {
            for (Aggregator<?> a : p.getAggregators()) {
                if (a.getEntryClass().isInstance(entry)) {
                    found = (Aggregator<E>) a;
                }
            }
        }
        if (found == null) {
            DocumentAggregator plain = new DocumentAggregator(VIIDocumentEntry.class);
            plain.setVII(this);
            found = plain;
        }
        return found;
    }

    @Override
    public void processInnerContent(File content, VIIDocumentEntry parent, VIITempFileManager tempFileManager)
            throws Exception {
        if (!(controller instanceof de.dalrefen.vii.doctype.InnerStructureController)
                || !((de.dalrefen.vii.doctype.InnerStructureController) controller).isProcessingDesiredFor(content, parent)) {
            return;
        }
        for (VIIPlugIn<?> p : plugIns) {
            VIIParser parser = p.newParser(new FileDocument(content), tempFileManager);
            if (!(parser instanceof UnparsableParser)) {
                parser.parse(parent);
                return;
            }
        }
    }
}
