/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

public class Extension {
}
