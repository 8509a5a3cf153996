package de.dalrefen.verfication.zip;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReason;

/**
 * Defines the SignalReasons for this document type.
 * <p>
 * SignalReason configuration:
 * <ul>
 * <li>CMS file inside the ZIP container has no content!</li>
 * </ul> 
 * </p>
 * 
 */
public class ZIPSignalReasons {
    
    /**
     * CMS file inside the ZIP container has no content! 
     */
    public final static SignalReason CMS_ZIPENTRY_WITHOUT_CONTENT = 
            newSignalReason(Signal.NONE, 100, 
                    ZIPConstants.ZIPENTRY_WITHOUTCONTENT);
    
    private static SignalReason newSignalReason(Signal sg, int ord, String key) {
        return SignalReason.newInstance(sg, ord, 
                key, ZIPConstants.RESOURCE_BUNDLE_BASENAME);
    }
}
