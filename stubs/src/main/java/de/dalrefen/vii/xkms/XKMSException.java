/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.xkms;

public class XKMSException extends Exception {
    private static final long serialVersionUID = 1L;

    public XKMSException(String message) {
        super(message);
    }
}
