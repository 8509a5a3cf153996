/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.vii.doctype.AbstractVIIPlugIn;

public class OSCIPlugIn extends AbstractVIIPlugIn<OSCIParser> {
    public OSCIPlugIn() {
        super("osci", OSCIDocument.class, OSCIParser.class);
    }
}
