/*
 * Maps each transport sender group to resource texts and status codes for a signal. The id builds
 * keys in the resource bundle named after this class, and the name builds codes
 * VHN_<name>_<result>. Every method returns null for Signal.NONE.
 */
package de.dalrefen.verfication;

import de.dalrefen.vii.common.Signal;

import java.util.ResourceBundle;

public enum CustomResultBlock {

    Anwaltspostfach("Anwaltspostfach", "beA"), Behoerdenpostfach("Behoerdenpostfach",
	    "beBPo"), Notarpostfach("Notarpostfach", "beN"), DE_MAIL("DeMail",
		    "demail"), Justiz("Justiz", "Justiz");

    private final String id;
    private static final ResourceBundle res = ResourceBundle.getBundle(CustomResultBlock.class.getName());
    private final String name;

    private CustomResultBlock(String id, String name) {
	this.id = id;
	this.name = name;
    }

    public String getHtmlString(Signal signal) {
	if (signal == Signal.NONE) {
	    return null;
	}
	String result = res.getString("customblock");
	// Every VALUE in the customblock template is replaced by the text under id_light, e.g. key
	// Anwaltspostfach_green for Anwaltspostfach with light green.
	result = result.replaceAll("VALUE", res.getString(id + "_" + signal.light));
	return result;
    }

    public String getHtmlForMetadata(Signal signal) {
	if (signal == Signal.NONE) {
	    return null;
	}
	return res.getString(id + "_" + signal.light + "_metadata");
    }

    public String getTextForSummarisedinspectionsheet(Signal signal) {
	if (signal == Signal.NONE) {
	    return null;
	}
	String result = "";
	// green, yellow and red give valid, indeterminate and invalid. For example, DE_MAIL with red
	// gives VHN_demail_invalid, which Uebermittlungsweg.isDeMail accepts; any other light leaves
	// the suffix empty.
	switch (signal.light) {
	    case "green":
		result = "valid";
		break;
	    case "yellow":
		result = "indeterminate";
		break;
	    case "red":
		result = "invalid";
		break;

	}
	return "VHN_" + name + "_" + result;
    }

}
