/*
 * Lists message validation outcomes, each with a state label that toString returns and keyForName
 * maps back to its constant.
 */
package de.dalrefen.metadatacontainer;

public enum MessageResult {
    UNKNOWN("unknown"),
    VALID("valid_gueltig"),
    UNDEFINED("undefined_undefiniert"),
    INVALID("invalid_ungueltig");
    public final String state;
    private MessageResult(String _state) {
        state = _state;
    }
    @Override
    public String toString() {
        return state;
    }

    /**
     * Null yields UNDEFINED and an unmatched label yields UNKNOWN; for example, "valid" gives
     * UNKNOWN, since VALID's label is "valid_gueltig".
     */
    public static MessageResult keyForName(String _name) {
        if (_name == null) return UNDEFINED;
        for (MessageResult m : values()) if (m.state.equals(_name)) return m;
        return UNKNOWN;
    }
}
