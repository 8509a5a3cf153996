/*
 * Finds which sender group issued a transport certificate and runs single-certificate online
 * checks. Issuer certificates come from a PKCS#12 keystore loaded from the classpath during class
 * initialization. getBCustomResultBlock matches a certificate to an alias whose subject equals its
 * issuer and whose key verifies it, and getCustomResultBlock maps that alias to a
 * CustomResultBlock. checkCertificate passes one certificate, the date, the temp folder and the
 * server to Verification.getInstance().process.
 */
package de.dalrefen.verfication;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.vii.VIIResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OriginatorTransportsignaturUtils {

    private static final Logger LOG = LogManager.getLogger(OriginatorTransportsignaturUtils.class);
    /**
     * Stays null if the resource is missing or unreadable; nothing reloads it later.
     */
    private static KeyStore vhn = getIssuerKeyStore();

    public static KeyStore getKeyStore() {
	return vhn;
    }

    public static CustomResultBlock getBCustomResultBlock(X509Certificate cert) {
	// Names are compared as exact RFC 2253 strings, so an issuer written with different case or
	// spacing does not match.
	final String certIssuerName = cert.getIssuerX500Principal().getName("RFC2253");
	KeyStore keystore = getKeyStore();
	try {
	    final Enumeration<String> aliases = keystore.aliases();
	    while (aliases.hasMoreElements()) {
		final String alias = aliases.nextElement();
		final Certificate issuerCert = keystore.getCertificate(alias);
		// A non-X.509 entry throws here, and because that is caught outside the loop, the whole
		// search ends with null.
		final String issuerName = ((X509Certificate) issuerCert).getSubjectX500Principal().getName("RFC2253");
		if (certIssuerName.equals(issuerName)) {
		    try {
			// Both the name and a verified signature are required, so two entries with the same
			// subject are told apart by their keys.
			cert.verify(issuerCert.getPublicKey());
			return getCustomResultBlock(alias);
		    } catch (Exception e) {
			// not issued by this certificate, try the next alias
		    }
		}
	    }
	} catch (Exception ex) {
	    // This also catches the exception raised when no keystore was loaded, so the result is
	    // then null.
	    LOG.error("", ex);
	}
	return null;
    }

    public static CustomResultBlock getCustomResultBlock(String alias) {
	// Matching is case-sensitive against five lowercase aliases; any other alias, e.g. BEA, gives
	// null.
	if ("bebpo".equals(alias)) {
	    return CustomResultBlock.Behoerdenpostfach;
	}
	if ("bea".equals(alias)) {
	    return CustomResultBlock.Anwaltspostfach;
	}
	if ("justiz".equals(alias)) {
	    return CustomResultBlock.Justiz;
	}
	if ("demail".equals(alias)) {
	    return CustomResultBlock.DE_MAIL;
	}
	if ("notar".equals(alias)) {
	    return CustomResultBlock.Notarpostfach;
	}
	return null;
    }

    public static VIIResponse checkCertificate(VerificationServer server, de.dalrefen.ci.asn1.x509.Certificate cert,
	    Date date, File tempFolder) {
	// Without a server no check runs; null is also returned when processing throws a
	// ParseException.
	if (server == null) {
	    return null;
	}
	LOG.info("online check");
	final ServiceData comm = server.getServices().get(0);
	LOG.info("veriserver.url: " + comm.getURI().toString());
	final Collection<FlatCertificate> certificates = new HashSet<>();
	certificates.add(cert);
	try {
	    return Verification.getInstance().process(tempFolder, server, certificates, date);
	} catch (ParseException ex) {
	    LOG.error("", ex);
	}
	return null;
    }

    private static KeyStore getIssuerKeyStore() {
	final InputStream in = DefaultVIIController.class.getResourceAsStream("/vhn_issuer.p12");
	if (in != null) {
	    try {
		final KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
		keyStore.load(in, "<keystore-password>".toCharArray());
		return keyStore;
	    } catch (Exception ex) {
		LOG.error("", ex);
	    } finally {
		try {
		    in.close();
		} catch (IOException ex) {
		    LOG.debug("");
		}
	    }
	}
	return null;
    }
}
