/*
 * Opens a ZIP container and builds a ZIPDocumentEntry whose children are the results of the
 * registered CMS and PAdES plug-ins. Each child comes from a signature or PDF file at the archive
 * root. canOpen checks that the source is a readable ZIP and stores it in currentSource, which
 * parse then reads, so canOpen must succeed before parse is called. parse extracts each matching
 * archive entry to a temp file and hands it to a new parser from the matching plug-in; that parser
 * appends its own entry to the container entry. The finished container entry is attached to the
 * given parent only after every archive entry has been processed.
 */
package de.dalrefen.verfication.zip;

import de.dalrefen.verfication.VIIUtils;
import de.dalrefen.vii.ControllerAware;
import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.VIIParser;
import de.dalrefen.vii.VIIPlugIn;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.AbstractVIIParser;
import de.dalrefen.vii.doctype.FileDocument;
import de.dalrefen.vii.doctype.InnerStructureController;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSDocument;
import de.dalrefen.vii.doctype.pades.PAdESDocument;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;
import de.dalrefen.vii.doctype.unparsable.UnparsableParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parser for the ZIP container. It builds the new structure  
 * and runs other VII-Plugins if CMS or PDF files are
 * detected.
 * 
 *
 */
public class ZIPParser extends AbstractVIIParser<ZIPDocument, ZIPDocumentEntry> implements
        ControllerAware<InnerStructureController, ZIPPlugIn, ZIPParser> {
    
    private final static Logger LOGGER = LogManager.getLogger(ZIPParser.class);
    
    /**
     * Create new ZIPParser.
     * @param _vii the VII-Instance.
     */
    public ZIPParser(VIIConfiguration _vii) {
        super(_vii);
    }
    
    /**
     * This field is only stored and returned through the ControllerAware methods; parse does not
     * read it.
     */
    private InnerStructureController controller;
    
    @Override
    public boolean canOpen(SourceDocument _source) {
        
        // A ZIPDocument is rewrapped as a FileDocument, so both source types go through the same
        // check below.
        if (_source instanceof ZIPDocument) {
            ZIPDocument zipDocument = (ZIPDocument) _source;
            _source = new FileDocument(zipDocument.signatureFile);
        }
        
        if (!(_source instanceof FileDocument)) {
            return false;
        }
        // Check whether this file is a zip file.
        try (ZipFile zipFile = new ZipFile(_source.signatureFile)) {
            //nothing here - zipFile never will be null. 
        } catch (Exception ex) {
            // Opening the archive reads its directory. Any failure, such as a file that is not a
            // ZIP or cannot be read, logs a warning and returns false.
            LOGGER.warn(ex);
            return false;
        }
        currentSource = new ZIPDocument(_source.signatureFile);
        return true;
        
    }

    @Override
    public void parse(VIIDocumentEntry _parentDocumentEntry) throws Exception {
        
        // The entry starts with a null parent and is only added to _parentDocumentEntry at the
        // end. If an exception escapes the loop, it is never attached.
        currentDocumentEntry = new ZIPDocumentEntry(null);
        currentDocumentEntry.setCachedFile(currentSource.signatureFile);
        currentDocumentEntry.setFilename(currentSource.signatureFile.getName());
        // Entries are only processed for plug-ins that are registered; if neither is registered,
        // the container entry ends up with no children.
        boolean shouldCheckCMSFile = (vii.getPlugInForName("cms") != null);
        boolean shouldCheckPDFFile = (vii.getPlugInForName("pades") != null);
        
        ZipFile zipFile = new ZipFile(currentSource.signatureFile);
        try {
        
            for (Enumeration<ZipArchiveEntry> entries = zipFile.getEntries(); entries.hasMoreElements();) {
                ZipArchiveEntry zipEntry = entries.nextElement();

                if (zipEntry.isDirectory()) {
                    continue;
                }
                String zipEntryName = zipEntry.getName();
                // Only files at the archive root are handled. For example, "a/x.p7s" and "a\x.p7s"
                // are both skipped.
                if ((zipEntry.getName().indexOf("/") != -1) || (zipEntry.getName().indexOf("\\") != -1)) {
                    // File has to be in root of zip file-system.
                    continue;
                }
                
                if (shouldCheckCMSFile && VIIUtils.isCMSFile(zipEntryName)) {
                    
                    File signatureFile = super.tempFileManager.createNewTempFile(zipEntryName);
                    
                    try {
                        copy(zipFile.getInputStream(zipEntry), signatureFile);
                    } catch (Exception e) {
                        // If the signature cannot be extracted, an unparsable child with signal
                        // YELLOW is recorded, and the CMS parser is not run for that entry.
                        UnparsableDocumentEntry unparsableContent = new UnparsableDocumentEntry(null);
                        unparsableContent.setFilename(zipEntryName);
                        unparsableContent.setParent(currentDocumentEntry);
                        unparsableContent.setUnparsable(currentSource);
                        unparsableContent.setCumulated(Signal.YELLOW);
                        unparsableContent.setCachedFile(signatureFile);
                        currentDocumentEntry.addDocumentEntry(unparsableContent);
                        continue;
                    }
                    

                    // The signature "xy.ext" refers to the content file "xy", if the zip contains it.
                    String contentFilePathInZIP = zipEntry.getName().substring(0, zipEntry.getName().lastIndexOf('.'));
                    // For example, signature "doc.pdf.p7s" looks for "doc.pdf" in the archive.
                    ZipArchiveEntry contentFilePathInZIPEntry = zipFile.getEntry(contentFilePathInZIP);
                    File contentFile = null;

                    if (contentFilePathInZIPEntry != null) {
                        contentFile = super.tempFileManager.createNewTempFile(contentFilePathInZIP);
                        try {
                            copy(zipFile.getInputStream(contentFilePathInZIPEntry), contentFile);
                        } catch (IOException e) { // File is broken
                            LOGGER.info(e);
                            // A broken content copy deletes the partial temp file and resets
                            // contentFile to null. The CMS document then gets no content instead
                            // of a truncated file. IOExceptions are logged at info level, other
                            // failures at error level.
                            if (contentFile != null) {
                                if (!contentFile.delete()) {
                                    LOGGER.warn("could not delete file: "+contentFile);
                                }
                                contentFile = null;
                            }
                        } catch (Exception e) {
                            LOGGER.error("", e);
                            if (contentFile != null) {
                                if (!contentFile.delete()) {
                                    LOGGER.warn("could not delete file: "+contentFile);
                                }
                                contentFile = null;
                            }
                        }
                    }

                    // contentFile is null when the archive has no matching content file or its
                    // copy failed.
                    CMSDocument cms = new CMSDocument(signatureFile, contentFile);
                    // This lookup is non-null here because shouldCheckCMSFile was true.
                    VIIPlugIn<?> cmsPlugIn = vii.getPlugInForName("cms");
                    VIIParser cmsParser = cmsPlugIn.newParser(cms, super.tempFileManager);
                    
                    try {
                        // the CMS parser adds its entry to the zip entry
                        cmsParser.parse(currentDocumentEntry);                   
                    } catch (Exception e) {
                        // A failing CMS parse is only logged, and the loop goes on with the next
                        // archive entry.
                        LOGGER.debug("", e);
                    }

                    continue;
                } else if (shouldCheckPDFFile && VIIUtils.isPDFFile(zipEntryName)) {
                    File tmpFile = super.tempFileManager.createNewTempFile(zipEntryName);
                    try {
                        copy(zipFile.getInputStream(zipEntry), tmpFile);
                    } catch (Exception e) {
                       // A failed PDF copy is only logged, so the PAdES parser still receives the
                       // temp file as it is.
                       LOGGER.debug("", e);
                    }
                    PAdESDocument pdf = new PAdESDocument(tmpFile);
                    VIIPlugIn<?> pdfPlugIn = vii.getPlugInForName("pades");
                    VIIParser pdfParser = pdfPlugIn.newParser(pdf, super.tempFileManager);
                    
                    try {
                        // the PAdES parser adds its entry to the zip entry
                        pdfParser.parse(currentDocumentEntry);     
                    } catch (Exception e) {
                        LOGGER.debug("", e);
                    }
                    
                    if (pdfParser instanceof UnparsableParser) {
                        // The PAdES parser appends its entry as the last child, so index
                        // childCount-1 picks that entry and flags it YELLOW.
                        currentDocumentEntry.getDocument(currentDocumentEntry.documentChildCount()-1).setCumulated(Signal.YELLOW);
                    }
                }
                                
            }
            
        } finally {
            LOGGER.info("umount: " + currentSource.signatureFile.getAbsolutePath());
            // The archive is closed in the finally block, even if processing an entry throws.
            zipFile.close();
        }
        
        _parentDocumentEntry.addDocumentEntry(currentDocumentEntry);
        
    }
    
    /**
     * Copies in 8192-byte chunks and writes only the number of bytes each read returned, until
     * read gives -1. Both streams are closed in every case, and errors on close are ignored. Read
     * or write errors still propagate to the caller.
     */
    private static void copy(InputStream is, File _target) throws IOException {
		try {
			OutputStream os = new FileOutputStream(_target);
			try {
				byte[] buf = new byte[8192];
				int read = is.read(buf);
				while (read != -1) {
					os.write(buf, 0, read);
					read = is.read(buf);
				}
			} finally {
				try {
					os.close();
				} catch (IOException _ioex) {
					// nothing;
				}
			}
		} finally {
			try {
				is.close();
			} catch (IOException _ioex) {
				// nothing;
			}
		}
	}
	
	@Override
	public void setController(InnerStructureController _controller) {
		this.controller = _controller;
		
	}

	@Override
	public InnerStructureController getController() {
		return this.controller;
	}

	
}
