/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.xkms;

import de.dalrefen.vii.validate.CertificateDatePair;

import java.io.IOException;
import java.util.Set;

public interface XKMSServer {
    XKMSValidateResponse validate(Set<CertificateDatePair> certificateDatePairs) throws IOException, XKMSException;
}
