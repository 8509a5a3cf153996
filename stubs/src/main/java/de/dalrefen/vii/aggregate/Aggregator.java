/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.aggregate;

public interface Aggregator<E> {
    Class<E> getEntryClass();

    void aggregateResults(E entry);
}
