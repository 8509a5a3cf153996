/* Stand-in for the report types bos.vr.profile v1.3; not the real types. */
package bos.vr.profile.v1_3.osci;

/** Codes of the proof of origin of a message. */
public enum ProofOfOriginCodeList {
    VHN_BEA_VALID("VHN_beA_valid"),
    VHN_BEA_INDETERMINATE("VHN_beA_indeterminate"),
    VHN_BEA_INVALID("VHN_beA_invalid"),
    VHN_BEBPO_VALID("VHN_beBPo_valid"),
    VHN_BEBPO_INDETERMINATE("VHN_beBPo_indeterminate"),
    VHN_BEBPO_INVALID("VHN_beBPo_invalid"),
    VHN_BEN_VALID("VHN_beN_valid"),
    VHN_BEN_INDETERMINATE("VHN_beN_indeterminate"),
    VHN_BEN_INVALID("VHN_beN_invalid"),
    VHN_DEMAIL_VALID("VHN_demail_valid"),
    VHN_DEMAIL_INDETERMINATE("VHN_demail_indeterminate"),
    VHN_DEMAIL_INVALID("VHN_demail_invalid"),
    VHN_JUSTIZ_VALID("VHN_Justiz_valid"),
    VHN_JUSTIZ_INDETERMINATE("VHN_Justiz_indeterminate"),
    VHN_JUSTIZ_INVALID("VHN_Justiz_invalid");

    private final String value;

    ProofOfOriginCodeList(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /** Exact match; anything else throws IllegalArgumentException. */
    public static ProofOfOriginCodeList fromValue(String v) {
        for (ProofOfOriginCodeList c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
