/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import java.math.BigInteger;

public class SerialNumber {
    private final BigInteger value;

    SerialNumber(BigInteger value) {
        this.value = value;
    }

    /** In decimal. */
    public String getValueAsString() {
        return value.toString();
    }
}
