/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.validate;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Objects;

/** A certificate and the time it is to be checked at. */
public class CertificateDatePair {
    private final X509Certificate certificate;
    private final Date date;

    public CertificateDatePair(X509Certificate certificate, Date date) {
        this.certificate = certificate;
        this.date = date;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CertificateDatePair && certificate.equals(((CertificateDatePair) o).certificate)
                && date.equals(((CertificateDatePair) o).date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(certificate, date);
    }
}
