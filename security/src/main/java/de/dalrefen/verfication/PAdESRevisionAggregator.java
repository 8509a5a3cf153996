package de.dalrefen.verfication;

import de.dalrefen.vii.aggregate.sigg.DocumentAggregator;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReasons;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESSignalReasons;

/**
 * Diese Klasse sammelt die Signaturen innerhalb einer PAdES Revision auf.<br/>
 * Ist in der Datei innerhalb einer Revision nur eine Signatur enthalten die
 * alle nachfolgenden Revisionen abdeckt so wird das Ergebnis der Signatur hochgezogen.<br/>
 * Liegt ein Szenario vor in dem mindestens eine Unterschrift nicht die
 * Signaturen innerhalb jeder Revision abdeckt wird das Ergebnis immer zu rot
 * konsolidiert. Dies wird im Prüfvermerk entsprechend markiert.
 */
public class PAdESRevisionAggregator extends DocumentAggregator<PAdESDocumentEntry> {

    /**
     * See class comment: a whole-document signature lifts its result; otherwise the result becomes
     * red.
     */
    public PAdESRevisionAggregator() {
	super(PAdESDocumentEntry.class);
    }

    @Override
    public void aggregateResults(PAdESDocumentEntry documentEntry) {

	super.aggregateResults(documentEntry);
	// Runs after the parent aggregation, which sets the first cumulated reason examined here.
	if (documentEntry.getFirstCumulatedReason().equals(PAdESSignalReasons.WHOLE_DOC_SIGNED_REASON)) {
	    documentEntry.addCumulatedReason(SignalReasons.getSignalReasonForSignal(documentEntry.getCumulated()));
	} else if (documentEntry.getFirstCumulatedReason().equals(PAdESSignalReasons.NOT_WHOLE_DOC_SIGNED_REASON)) {
	    documentEntry.addCumulatedReason(PAdESSignalReasons.OUTERMOST_SIGNATURE_REV_NOT_LAST_REV);
	    // Forced red whatever the signatures' own results were.
	    documentEntry.setCumulated(Signal.RED);
	} else {
	    documentEntry.addCumulatedReason(SignalReasons.getSignalReasonForSignal(documentEntry.getCumulated()));
	}
    }

}
