/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;
}
