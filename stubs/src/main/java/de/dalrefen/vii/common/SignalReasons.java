/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.common;

public class SignalReasons {
    public static final String BUNDLE = "de.dalrefen.vii.common.messages";

    public static final SignalReason INT_NO_CONTENTyellow = SignalReason.newInstance(Signal.YELLOW, 50,
            "int.nocontent.yellow", BUNDLE);
    private static final SignalReason[] FOR_SIGNAL = new SignalReason[Signal.values().length];

    static {
        for (Signal s : Signal.values()) {
            FOR_SIGNAL[s.ordinal()] = SignalReason.newInstance(s, 1000 + s.ordinal(), "general.signalreason." + s.light, BUNDLE);
        }
    }

    /** One reason for each signal, NONE included. */
    public static SignalReason getSignalReasonForSignal(Signal s) {
        return FOR_SIGNAL[(s == null ? Signal.NONE : s).ordinal()];
    }
}
