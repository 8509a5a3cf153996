/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.algo.impl;

import de.dalrefen.ci.QLevel;
import de.dalrefen.vii.IssuerStoreImpl;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/** Decides a certificate's quality from its QC statements and, when set, the issuer store. */
public class VIICertEntryParameterizedAlgorithmFactory {
    public static IssuerStoreImpl issuerStore;

    private static final ASN1ObjectIdentifier QC_COMPLIANCE = new ASN1ObjectIdentifier("0.4.0.1862.1.1");
    private static final ASN1ObjectIdentifier QC_TYPE = new ASN1ObjectIdentifier("0.4.0.1862.1.6");
    private static final ASN1ObjectIdentifier QC_TYPE_ESEAL = new ASN1ObjectIdentifier("0.4.0.1862.1.6.2");

    public static QLevel qualityOf(X509Certificate cert) {
        byte[] ext = cert.getExtensionValue(Extension.qCStatements.getId());
        if (ext == null || (issuerStore != null && !issuedByStore(cert))) {
            return QLevel.NOT_QUALIFIED;
        }
        boolean compliant = false;
        boolean seal = false;
        for (Object o : ASN1Sequence.getInstance(ASN1OctetString.getInstance(ext).getOctets())) {
            QCStatement statement = QCStatement.getInstance(o);
            compliant |= QC_COMPLIANCE.equals(statement.getStatementId());
            if (QC_TYPE.equals(statement.getStatementId()) && statement.getStatementInfo() != null) {
                for (Object type : ASN1Sequence.getInstance(statement.getStatementInfo())) {
                    seal |= QC_TYPE_ESEAL.equals(type);
                }
            }
        }
        if (!compliant) {
            return QLevel.NOT_QUALIFIED;
        }
        return seal ? QLevel.QCPPLUSSEAL : QLevel.QCPPLUS;
    }

    private static boolean issuedByStore(X509Certificate cert) {
        for (X509Certificate issuer : issuerStore.getCertificates()) {
            try {
                if (issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                    cert.verify(issuer.getPublicKey());
                    return true;
                }
            } catch (Exception e) {
                // signed by another key: try the next issuer
            }
        }
        return false;
    }
}
