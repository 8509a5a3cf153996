/*
 * Classifies a transmission-route status code by exact, case-sensitive membership in three fixed
 * sets filled by the static initializer, each with valid, invalid and indeterminate variants.
 * isValid accepts a code from any set, while isVHN and isDeMail test one set each; null matches
 * nothing.
 */
package de.dalrefen.pruefvermerk;

import java.util.HashSet;

public class Uebermittlungsweg {

    private static HashSet<String> vhn = new HashSet<String>();
    private static HashSet<String> deMail = new HashSet<String>();
    private static HashSet<String> egvp = new HashSet<String>();

    static {
	// vhn
	vhn.add("VHN_beA_valid");
	vhn.add("VHN_beA_invalid");
	vhn.add("VHN_beA_indeterminate");
	vhn.add("VHN_beN_valid");
	vhn.add("VHN_beN_invalid");
	vhn.add("VHN_beN_indeterminate");
	vhn.add("VHN_beBPo_valid");
	vhn.add("VHN_beBPo_invalid");
	vhn.add("VHN_beBPo_indeterminate");
	vhn.add("VHN_Justiz_valid");
	vhn.add("VHN_Justiz_invalid");
	vhn.add("VHN_Justiz_indeterminate");
	// demail
	deMail.add("VHN_demail_valid");
	deMail.add("VHN_demail_invalid");
	deMail.add("VHN_demail_indeterminate");
	// egvp
	egvp.add("VHN_EGVP_valid");
	egvp.add("VHN_EGVP_invalid");
	egvp.add("VHN_EGVP_indeterminate");
    }
    
    public static boolean isValid(String value) {
	return vhn.contains(value) || deMail.contains(value) || egvp.contains(value);
    }

    public static boolean isVHN(String value) {
	return vhn.contains(value);
    }

    public static boolean isDeMail(String value) {
	return deMail.contains(value);
    }

}
