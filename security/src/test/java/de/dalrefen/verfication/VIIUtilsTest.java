/*
 * These tests check VIIUtils, which classifies file names and decides about signed attachments on
 * lists of document entries built by hand. The name checks look only at the final suffix and
 * ignore case. mustProduceInspectionsheetForSignedAttachments can also remove entries from the
 * list it is given, so each test passes a mutable ArrayList.
 */
package de.dalrefen.verfication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VIIUtilsTest {

    @Test
    void namesDecideCmsAndPdf() {
        // Only the last suffix counts, and case is ignored. ".P7S" and ".pkcs7" match. The bare
        // name "p7m" matches too, so no dot is required before the suffix.
        assertTrue(VIIUtils.isCMSFile("brief.pdf.P7S"));
        assertTrue(VIIUtils.isCMSFile("a.pkcs7"));
        assertTrue(VIIUtils.isCMSFile("p7m"));
        // "a.p7s.pdf" ends in .pdf, so it is not taken for CMS even though it contains .p7s.
        assertFalse(VIIUtils.isCMSFile("a.p7s.pdf"));
        // Null and empty names give false instead of throwing.
        assertFalse(VIIUtils.isCMSFile(null));
        assertFalse(VIIUtils.isCMSFile(""));
        // ".PDF" matches regardless of case, while "a.pdf.p7s" counts as CMS and not as PDF,
        // because only the final suffix decides.
        assertTrue(VIIUtils.isPDFFile("A.PDF"));
        assertFalse(VIIUtils.isPDFFile("a.pdf.p7s"));
    }

    @Test
    void unparsableEntryNeedsASheetButIsNoSignedAttachment() {
        // The list is copied into an ArrayList because the method under test may remove entries,
        // which an immutable List.of would reject.
        List<VIIDocumentEntry> entries = new ArrayList<>(List.of(new UnparsableDocumentEntry(null)));
        // An unparsable entry demands a sheet but is not itself a signed attachment, so the two
        // methods disagree here.
        assertTrue(VIIUtils.mustProduceInspectionsheetForSignedAttachments(entries));
        assertFalse(VIIUtils.containsSignedAttachments(entries));
    }

    @Test
    void unsignedPdfIsRemoved() {
        // This PDF entry has no signature children.
        PAdESDocumentEntry pdf = new PAdESDocumentEntry(null);
        List<VIIDocumentEntry> entries = new ArrayList<>(List.of(pdf));
        assertFalse(VIIUtils.mustProduceInspectionsheetForSignedAttachments(entries));
        // Besides returning false, the method removes the unsigned PDF from the caller's list.
        assertTrue(entries.isEmpty());
    }

    @Test
    void zipWithSignedChildCounts() {
        // The zip holds one CMS child with a single signature and one unparsable child. Either
        // child alone is enough to require a sheet.
        ZIPDocumentEntry zip = new ZIPDocumentEntry(null);
        CMSDocumentEntry cms = new CMSDocumentEntry(null);
        cms.addSignatureEntry(new VIISignatureEntry(null));
        zip.addDocumentEntry(cms);
        zip.addDocumentEntry(new UnparsableDocumentEntry(null));
        List<VIIDocumentEntry> entries = new ArrayList<>(List.of(zip));
        assertTrue(VIIUtils.containsSignedAttachments(entries));
        assertTrue(VIIUtils.mustProduceInspectionsheetForSignedAttachments(entries));
        // totalSignatureCount sums over nested entries. It gives 1 here, from the one signature
        // added to the CMS child.
        assertEquals(1, zip.totalSignatureCount());
    }
}
