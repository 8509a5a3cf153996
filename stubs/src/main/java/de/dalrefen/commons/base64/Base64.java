/* Stand-in for the commons library; not the library itself. */
package de.dalrefen.commons.base64;

public class Base64 {
    public static String toBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
