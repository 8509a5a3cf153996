/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.cms;

import de.dalrefen.vii.doctype.AbstractVIIPlugIn;

public class CMSPlugIn extends AbstractVIIPlugIn<CMSParser> {
    public CMSPlugIn() {
        super("cms", CMSDocument.class, CMSParser.class);
    }
}
