/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.pades;

import de.dalrefen.vii.doctype.AbstractVIIPlugIn;

/** Starts with no aggregator. */
public class PAdESPlugIn extends AbstractVIIPlugIn<PAdESParser> {
    public PAdESPlugIn() {
        super("pades", PAdESDocument.class, PAdESParser.class);
    }
}
