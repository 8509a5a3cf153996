/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.xkms;

import java.util.Collections;

/** Stands for a call that failed (server not reachable, or an error answer). */
public class ErroneousXKMSValidateResponse extends XKMSValidateResponse {
    private final Exception cause;

    public ErroneousXKMSValidateResponse(Exception cause) {
        super(Collections.emptyMap(), false);
        this.cause = cause;
    }
}
