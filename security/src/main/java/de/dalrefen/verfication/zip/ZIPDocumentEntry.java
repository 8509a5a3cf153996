package de.dalrefen.verfication.zip;

import de.dalrefen.vii.common.Description;
import de.dalrefen.vii.common.DescriptionLocalizableCaption;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

/**
 * Represents the whole result of the ZIP container verification.
 * 
 *
 */
public class ZIPDocumentEntry extends VIIDocumentEntry {

   /**
    * Create new ZIPDocumentEntry.
    * @param parent the parent entry.
    */   
    public ZIPDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }
    
    @Override
    public Description getDocumentDescription() {
        // Caption is localized from the doctype key and the bundle, with the file name filled in.
        return new DescriptionLocalizableCaption(
                ZIPConstants.DOCTYPE, getFilename(), 
                ZIPConstants.RESOURCE_BUNDLE_BASENAME);
    }
    
}
