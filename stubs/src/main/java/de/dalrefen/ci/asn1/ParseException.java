/* Stand-in for the certificate library (see ../shared/STANDIN.md); not the library itself. */
package de.dalrefen.ci.asn1;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
