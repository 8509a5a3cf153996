/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1;

public class CharString {
    private final String value;

    public CharString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
