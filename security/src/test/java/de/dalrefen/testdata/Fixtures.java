/*
 * Creates all cryptographic and file test data at run time: RSA key pairs, X.509 certificates with
 * optional extensions, CMS signatures, PDFs signed with such a signature, and ZIP archives. Two
 * fixed identities are built once at class initialization: a plain one (KEYS, CERT) and a
 * qualified one (QKEYS, QCERT). The CMS and PDF helpers sign with the plain identity unless told
 * otherwise. Serial numbers come from one shared counter, so each certificate made in a run gets
 * its own. The class also registers the BouncyCastle provider and can reset the Verification
 * singleton.
 */
package de.dalrefen.testdata;

import de.dalrefen.verfication.Verification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.isismtt.x509.AdmissionSyntax;
import org.bouncycastle.asn1.isismtt.x509.Admissions;
import org.bouncycastle.asn1.isismtt.x509.ProfessionInfo;
import org.bouncycastle.asn1.x500.DirectoryString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/** Keys, certificates, CMS signatures, PDFs and ZIPs made at run time for the tests. */
public final class Fixtures {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86400000, used for validity windows both here
     * and in the tests.
     */
    public static final long DAY = 86400000L;
    /**
     * incrementAndGet makes the first serial 1001, and the atomic counter keeps serials unique
     * across threads.
     */
    private static final AtomicLong SERIAL = new AtomicLong(1000);
    public static final KeyPair KEYS = newKeys();
    /**
     * Signed with its own private key, valid from one day before class initialization to 365 days
     * after.
     */
    public static final X509Certificate CERT = certificate("Erika Mustermann", KEYS, new X500Name("CN=Erika Mustermann"),
            KEYS.getPrivate(), new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY));

    /** A qualified certificate (QcCompliance) with the profession "Rechtsanwalt" in its admission. */
    public static final KeyPair QKEYS = newKeys();
    /**
     * Issued under the name CN=Qualified CA but signed with its own key. The two extensions are
     * passed as OID-and-value pairs, in the form certificate expects.
     */
    public static final X509Certificate QCERT = certificate("Max Anwalt", QKEYS, new X500Name("CN=Qualified CA"),
            QKEYS.getPrivate(), new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY),
            Extension.qCStatements, new DERSequence(new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.1"))),
            new ASN1ObjectIdentifier("1.3.36.8.3.3"), new AdmissionSyntax(null, new DERSequence(new Admissions(null, null,
                    new ProfessionInfo[] { new ProfessionInfo(null, new DirectoryString[] { new DirectoryString("Rechtsanwalt") },
                            null, null, null) }))));

    static {
        // Static initializers run in text order, so this block runs after the keys and
        // certificates above are built. Any first use of a static member still completes it before
        // returning. The null check prevents adding a second provider under the same name.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private Fixtures() {
    }

    /** Calls Verification.initWith with a new temporary directory on every call and returns the singleton. */
    public static Verification verification() {
        try {
            // Each call creates a new temporary directory, so repeated calls never share working
            // files.
            Verification.initWith("BC", Files.createTempDirectory("vii").toFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Verification.getInstance();
    }

    public static KeyPair newKeys() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate for keys, issued by issuer with issuerKey; extensions as OID, value pairs. */
    public static X509Certificate certificate(String cn, KeyPair keys, X500Name issuer, PrivateKey issuerKey, Date from, Date to,
            Object... extensions) {
        try {
            // The subject is always the given common name plus O=Testgericht, and the validity
            // runs exactly from "from" to "to".
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(SERIAL.incrementAndGet()),
                    from, to, new X500Name("CN=" + cn + ",O=Testgericht"), keys.getPublic());
            // Extensions are read in pairs, the OID at the even index and the value at the odd
            // one, and all are added as non-critical. An odd count or a wrong type fails as an
            // IllegalStateException from the catch below.
            for (int i = 0; i < extensions.length; i += 2) {
                b.addExtension((ASN1ObjectIdentifier) extensions[i], false, (ASN1Encodable) extensions[i + 1]);
            }
            // The certificate is signed with SHA256withRSA using issuerKey, so it only chains to
            // the issuer when issuerKey belongs to that issuer.
            return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] cms(byte[] content, boolean attached) {
        return cms(content, attached, KEYS, CERT);
    }

    public static byte[] cms(byte[] content, boolean attached, KeyPair keys, X509Certificate cert) {
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
            gen.addCertificates(new JcaCertStore(List.of(cert)));
            // With attached set to true, the content is embedded in the CMS structure; with false,
            // the result is a detached signature that must be checked against the content
            // separately. The signer certificate is always included.
            return gen.generate(new CMSProcessableByteArray(content), attached).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF, signed by CERT when signed, with an unsigned revision appended when changedAfter. */
    public static byte[] pdf(boolean signed, boolean changedAfter) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(out);
        }
        if (!signed) {
            return out.toByteArray();
        }
        try (PDDocument doc = Loader.loadPDF(out.toByteArray())) {
            // The signature dictionary declares a CAdES detached signature, matching the detached
            // CMS the lambda below returns.
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
            sig.setSignDate(Calendar.getInstance());
            // PDFBox passes the byte ranges outside the signature placeholder to the lambda. The
            // lambda returns a detached CMS over those bytes, made with KEYS and CERT.
            doc.addSignature(sig, content -> cms(content.readAllBytes(), false));
            out = new ByteArrayOutputStream();
            // The signed result replaces out, and the unsigned bytes are discarded.
            doc.saveIncremental(out);
        }
        if (changedAfter) {
            try (PDDocument doc = Loader.loadPDF(out.toByteArray())) {
                doc.getDocumentInformation().setTitle("changed");
                // An incremental save writes only objects flagged as changed, so both the info
                // dictionary and the catalog are flagged. The result is a second revision after
                // the signed one, and the signature still covers only the earlier bytes.
                doc.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
                doc.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
                ByteArrayOutputStream more = new ByteArrayOutputStream();
                doc.saveIncremental(more);
                out = more;
            }
        }
        return out.toByteArray();
    }

    /**
     * Overwrites any existing file of that name, which a test uses to change a file between two
     * calls.
     */
    public static File write(File dir, String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    public static File zip(File dir, String name, Map<String, byte[]> entries) throws IOException {
        File f = new File(dir, name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            // Entries are written in the map's iteration order, which is unspecified for maps made
            // with Map.of.
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
        return f;
    }
}
