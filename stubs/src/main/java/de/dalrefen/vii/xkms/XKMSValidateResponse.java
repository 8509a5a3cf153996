/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.xkms;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.validate.CertificateDatePair;

import java.util.Map;

/** A server's answer: a signal for each pair, and whether the answer's signature verified. */
public class XKMSValidateResponse {
    private final Map<CertificateDatePair, Signal> results;
    private final boolean signatureValid;

    public XKMSValidateResponse(Map<CertificateDatePair, Signal> results, boolean signatureValid) {
        this.results = results;
        this.signatureValid = signatureValid;
    }

    public Signal getResult(CertificateDatePair pair) {
        return results.get(pair);
    }

    public boolean isSignatureValid() {
        return signatureValid;
    }
}
