/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.xkms.ErroneousXKMSValidateResponse;
import de.dalrefen.vii.xkms.XKMSValidateResponse;

import java.util.ArrayList;
import java.util.List;

/** The root entry of a result: the top-level documents are its children. */
public class VIIResponse extends VIIDocumentEntry {
    private final List<XKMSValidateResponse> xkmsResponses = new ArrayList<>();

    VIIResponse() {
        super(null);
    }

    public List<XKMSValidateResponse> getXKMSResponses() {
        return xkmsResponses;
    }

    /** NONE without a call; GREEN when every answer's signature verified, RED when one did not, YELLOW for an erroneous one. */
    public Signal getXKMSIntegrity() {
        Signal s = Signal.NONE;
        for (XKMSValidateResponse r : xkmsResponses) {
            s = Signal.max(s, r instanceof ErroneousXKMSValidateResponse ? Signal.YELLOW
                    : r.isSignatureValid() ? Signal.GREEN : Signal.RED);
        }
        return s;
    }
}
