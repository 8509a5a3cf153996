/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi.xml.marshall;

public class PreMarshallerException extends Exception {
    private static final long serialVersionUID = 1L;
}
