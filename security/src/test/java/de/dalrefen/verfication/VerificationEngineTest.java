/*
 * These tests run Verification.process on files written to a temporary directory and check the
 * resulting entry tree and signals. The inputs are detached and attached CMS, PDFs with and
 * without a later revision, zip containers, and CMS wrapping a zip or a PDF. Most calls pass a
 * null server, so signer identities stay unconfirmed and intact signatures still cumulate to
 * yellow. One test wires VII by hand with EmptyCMSController and CMSPlugIn to show reading without
 * validation.
 */
package de.dalrefen.verfication;

import static de.dalrefen.testdata.Fixtures.cms;
import static de.dalrefen.testdata.Fixtures.pdf;
import static de.dalrefen.testdata.Fixtures.write;
import static de.dalrefen.testdata.Fixtures.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.testdata.Fixtures;
import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.verfication.zip.ZIPSignalReasons;
import de.dalrefen.vii.VII;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReasons;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSDocument;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSPlugIn;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESSignalReasons;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerificationEngineTest {
    /**
     * The same bytes are signed and written as content, so integrity is expected to match wherever
     * both are used.
     */
    private static final byte[] TEXT = "Schriftsatz".getBytes(StandardCharsets.UTF_8);
    private final Verification verification = Fixtures.verification();

    @TempDir
    File dir;

    @Test
    void detachedCmsFileIsCheckedWithTheContentBesideIt() throws Exception {
        // The content file shares the signature's base name and directory, which is how the
        // detached .p7s finds it. The entry is then expected to be detached with green integrity.
        write(dir, "klage.txt", TEXT);
        VIIResponse r = verification.process(dir, null, write(dir, "klage.txt.p7s", cms(TEXT, false)));
        CMSDocumentEntry e = (CMSDocumentEntry) r.getDocument(0);
        assertTrue(e.isDetached());
        assertEquals(Signal.GREEN, e.getSignatureChilds().get(0).getIntegrity());
        assertEquals("Erika Mustermann", e.getSignatureChilds().get(0).getAuthor().getCertificate().getSubjectCommonName());
        assertNotNull(e.getSignatureChilds().get(0).getSigningTime());
        // no verification server: the identity stays unknown
        assertEquals(Signal.YELLOW, r.getCumulated());
    }

    @Test
    void tamperedContentIsRedAndMissingContentYellow() throws Exception {
        // a.txt holds different bytes from the signed TEXT, so integrity fails and the result is
        // red. b.txt.p7s has no b.txt beside it, so the result is yellow with INT_NO_CONTENTyellow
        // instead of red.
        write(dir, "a.txt", "other".getBytes(StandardCharsets.UTF_8));
        VIIResponse r = verification.process(dir, null, write(dir, "a.txt.p7s", cms(TEXT, false)));
        assertEquals(Signal.RED, r.getCumulated());
        r = verification.process(dir, null, write(dir, "b.txt.p7s", cms(TEXT, false)));
        assertEquals(Signal.YELLOW, r.getCumulated());
        assertTrue(r.getDocument(0).getCumulatedReasons().contains(SignalReasons.INT_NO_CONTENTyellow));
    }

    @Test
    void unknownFileGivesEmptyResponse() throws Exception {
        // A .txt file is neither CMS nor PDF. Unlike the null return in OsciVerificationTest, this
        // three-argument call gives an empty response with Signal.NONE.
        VIIResponse r = verification.process(dir, null, write(dir, "notiz.txt", TEXT));
        assertEquals(0, r.documentChildCount());
        assertEquals(Signal.NONE, r.getCumulated());
    }

    @Test
    void cmsDocumentWithAttachedContent() throws Exception {
        // With the second cms flag true, the content is embedded, so no file beside it is needed
        // and the entry is not detached.
        VIIResponse r = verification.process(dir, null, new CMSDocument(write(dir, "x.p7m", cms(TEXT, true)), null));
        CMSDocumentEntry e = (CMSDocumentEntry) r.getDocument(0);
        assertFalse(e.isDetached());
        assertEquals(Signal.GREEN, e.getSignatureChilds().get(0).getIntegrity());
    }

    @Test
    void zipContainer() throws Exception {
        // Only three children are expected. a.txt is consumed as content of a.txt.p7s. plain.pdf
        // is unsigned and sub/b.txt.p7s is in a subfolder, and neither appears among the listed
        // children.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("a.txt", TEXT);
        entries.put("a.txt.p7s", cms(TEXT, false));
        entries.put("lost.txt.p7s", cms(TEXT, false));
        entries.put("broken.pdf", TEXT);
        entries.put("plain.pdf", pdf(false, false));
        entries.put("sub/b.txt.p7s", cms(TEXT, true));
        VIIResponse r = verification.process(dir, null, zip(dir, "akte.zip", entries));
        ZIPDocumentEntry z = (ZIPDocumentEntry) r.getDocument(0);
        List<VIIDocumentEntry> kids = z.getDocumentChilds();
        assertEquals(List.of("a.txt.p7s", "lost.txt.p7s", "broken.pdf"), kids.stream().map(VIIDocumentEntry::getFilename).toList());
        assertEquals(Signal.GREEN, kids.get(0).getSignatureChilds().get(0).getIntegrity());
        // The signature without content gets the zip-specific reason and no signature children.
        assertTrue(kids.get(1).getCumulatedReasons().contains(ZIPSignalReasons.CMS_ZIPENTRY_WITHOUT_CONTENT));
        assertFalse(kids.get(1).hasSignatureChilds());
        assertInstanceOf(UnparsableDocumentEntry.class, kids.get(2));
        // No child is red, so the yellow from broken.pdf and the missing content makes the zip
        // yellow.
        assertEquals(Signal.YELLOW, kids.get(2).getCumulated());
        assertEquals(Signal.YELLOW, z.getCumulated());
    }

    @Test
    void signedPdfPassesItsResultUp() throws Exception {
        // pdf(true, false) is signed with no later revision. The first reason is that the whole
        // document is signed and the inner signature is green, but the result is yellow because
        // there is no server.
        VIIResponse r = verification.process(dir, null, write(dir, "urteil.pdf", pdf(true, false)));
        PAdESDocumentEntry p = (PAdESDocumentEntry) r.getDocument(0);
        assertEquals(PAdESSignalReasons.WHOLE_DOC_SIGNED_REASON, p.getFirstCumulatedReason());
        assertEquals(Signal.GREEN, p.getDocument(0).getSignatureChilds().get(0).getIntegrity());
        assertEquals(Signal.YELLOW, p.getCumulated());
    }

    @Test
    void laterUnsignedRevisionMakesPdfRed() throws Exception {
        // pdf(true, true) adds a later unsigned revision. That turns the PDF red, with the
        // outermost signature not covering the last revision.
        VIIResponse r = verification.process(dir, null, write(dir, "urteil.pdf", pdf(true, true)));
        PAdESDocumentEntry p = (PAdESDocumentEntry) r.getDocument(0);
        assertEquals(Signal.RED, p.getCumulated());
        assertEquals(PAdESSignalReasons.OUTERMOST_SIGNATURE_REV_NOT_LAST_REV, p.getFirstCumulatedReason());
    }

    @Test
    void insideAttachedCmsOnlyZipIsUnpacked() throws Exception {
        // A zip holding a detached pair is wrapped in attached CMS. The zip is unpacked as a child
        // whose one signature is counted.
        byte[] inner = java.nio.file.Files.readAllBytes(zip(dir, "inner.zip",
                Map.of("a.txt", TEXT, "a.txt.p7s", cms(TEXT, false))).toPath());
        VIIResponse r = verification.process(dir, null, write(dir, "inner.zip.p7m", cms(inner, true)));
        VIIDocumentEntry c = r.getDocument(0);
        assertInstanceOf(ZIPDocumentEntry.class, c.getDocument(0));
        assertEquals(1, c.getDocument(0).totalSignatureCount());
        // An attached CMS holding a signed PDF gets no children, so only zip content is processed
        // further.
        r = verification.process(dir, null, write(dir, "a.pdf.p7m", cms(pdf(true, false), true)));
        assertEquals(0, r.getDocument(0).documentChildCount());
    }

    @Test
    void emptyControllerReadsCmsWithoutValidationOrInnerProcessing() throws Exception {
        // VII is built directly, with only CMSPlugIn registered. With EmptyCMSController the
        // result is green and has no children and no verification time, unlike the yellow from
        // Verification without a server.
        VII vii = VII.Factory.newInstance(new EmptyCMSController());
        vii.register(new CMSPlugIn());
        byte[] inner = java.nio.file.Files.readAllBytes(zip(dir, "i.zip", Map.of("a.txt", TEXT)).toPath());
        var req = vii.newRequest();
        req.add(new CMSDocument(write(dir, "i.zip.p7m", cms(inner, true)), null));
        VIIResponse r = req.perform();
        assertEquals(Signal.GREEN, r.getCumulated());
        assertEquals(0, r.getDocument(0).documentChildCount());
        assertNull(r.getDocument(0).getSignatureChilds().get(0).getVerificationTime());
    }

    @Test
    void signedAttachmentsOfARealResponse() throws Exception {
        // The call passes a null server, no OSCI document and three attachments. The children are
        // copied into a new ArrayList so VIIUtils works on a mutable list separate from the
        // response. Only a.txt.p7s is expected to remain: a.txt is consumed as its content, and
        // plain.pdf is unsigned.
        VIIResponse r = verification.process(dir, null, null,
                List.of(write(dir, "a.txt", TEXT), write(dir, "a.txt.p7s", cms(TEXT, false)), write(dir, "plain.pdf", pdf(false, false))),
                false);
        List<VIIDocumentEntry> docs = new ArrayList<>(r.getDocumentChilds());
        assertTrue(VIIUtils.containsSignedAttachments(docs));
        assertEquals(1, docs.size());
    }
}
