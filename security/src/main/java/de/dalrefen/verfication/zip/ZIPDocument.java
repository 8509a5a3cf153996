package de.dalrefen.verfication.zip;

import de.dalrefen.vii.doctype.SourceDocument;

import java.io.File;

/**
 * The source data - the zip file.
 * 
 *
 */
public class ZIPDocument extends SourceDocument {
    
    /**
     * Create new ZIPDocument.
     * @param _zipFile the zip file.
     */
    public ZIPDocument(File _zipFile) {
        // The file is kept as the signature file and is read again when parsing.
        super(_zipFile);
    }
    
    
}
