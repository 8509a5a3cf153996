/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.pades;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReason;
import de.dalrefen.vii.common.SignalReasons;

/** Ordered below every SignalReasons ord, so they come first among a PDF's reasons. */
public class PAdESSignalReasons {
    public static final SignalReason OUTERMOST_SIGNATURE_REV_NOT_LAST_REV = SignalReason.newInstance(Signal.RED, 1,
            "pades.outermost_not_last_rev", SignalReasons.BUNDLE);
    public static final SignalReason NOT_WHOLE_DOC_SIGNED_REASON = SignalReason.newInstance(Signal.NONE, 2,
            "pades.not_whole_doc_signed", SignalReasons.BUNDLE);
    public static final SignalReason WHOLE_DOC_SIGNED_REASON = SignalReason.newInstance(Signal.NONE, 3,
            "pades.whole_doc_signed", SignalReasons.BUNDLE);
}
