/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.ci.QLevel;
import de.dalrefen.vii.common.Signal;

import java.util.Date;

/** One signature: its integrity, quality, times and author. */
public class VIISignatureEntry extends VIIEntry {
    private Signal integrity = Signal.NONE;
    private QLevel quality;
    private Date verificationTime;
    private Date signingTime;
    private VIICertEntry author;

    public VIISignatureEntry(VIIEntry parent) {
        super(parent);
    }

    public Signal getIntegrity() {
        return integrity;
    }

    public void setIntegrity(Signal integrity) {
        this.integrity = integrity;
    }

    public QLevel getQuality() {
        return quality;
    }

    public Date getVerificationTime() {
        return verificationTime;
    }

    public void setVerificationTime(Date verificationTime) {
        this.verificationTime = verificationTime;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public VIICertEntry getAuthor() {
        return author;
    }

    /** Sets the author with this signature as its parent, and takes its quality. */
    public void setAuthor(VIICertEntry author) {
        this.author = author;
        author.setParent(this);
        quality = author.getQuality();
    }
}
