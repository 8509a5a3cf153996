/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.vii.VIIController;

public interface OSCIController extends VIIController {
    boolean isProcessingOfOSCITransportSignatureDesired();

    boolean doShowOtherAuthorsAsFurtherOriginators();

    boolean doFailForMissingOSCITransportSignatureCertificate();
}
