/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The certificates of a key store, taken as trusted issuers. */
public class IssuerStoreImpl {
    private final List<X509Certificate> certificates = new ArrayList<>();

    public IssuerStoreImpl(KeyStore keyStore, String provider) {
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate c = keyStore.getCertificate(alias);
                if (c instanceof X509Certificate) {
                    certificates.add((X509Certificate) c);
                }
            }
        } catch (KeyStoreException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }
}
