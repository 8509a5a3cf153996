/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi.xml.marshall;

/** Fills the report document of an entry of its class. */
public interface PreMarshaller<E> {
    Class<E> getEntryClass();

    void preMarshall(E entry, MarshallingContext context) throws PreMarshallerException;
}
