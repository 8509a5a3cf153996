/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReason;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/** A node of the result tree: its parent, its cumulated signal and the reasons for it. */
public class VIIEntry {
    private VIIEntry parent;
    private Signal cumulated = Signal.NONE;
    private final SortedSet<SignalReason> cumulatedReasons = new TreeSet<>();

    public VIIEntry(VIIEntry parent) {
        this.parent = parent;
    }

    public VIIEntry getParent() {
        return parent;
    }

    public void setParent(VIIEntry parent) {
        this.parent = parent;
    }

    public Signal getCumulated() {
        return cumulated;
    }

    public void setCumulated(Signal cumulated) {
        this.cumulated = cumulated;
    }

    /** The live set of reasons. */
    public SortedSet<SignalReason> getCumulatedReasons() {
        return cumulatedReasons;
    }

    public void addCumulatedReason(SignalReason reason) {
        cumulatedReasons.add(reason);
    }

    public void addCumulatedReasons(Collection<SignalReason> reasons) {
        cumulatedReasons.addAll(reasons);
    }

    public SignalReason getFirstCumulatedReason() {
        return cumulatedReasons.isEmpty() ? null : cumulatedReasons.first();
    }
}
