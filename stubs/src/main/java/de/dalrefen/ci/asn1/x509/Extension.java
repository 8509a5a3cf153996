/* Stand-in for the certificate library (see ../shared/STANDIN.md); not the library itself. */
package de.dalrefen.ci.asn1.x509;

public class Extension {
}
