/*
 * Error kinds that Dokument.setFehlerMeldung turns into report text.
 */
package de.dalrefen.pruefvermerk;

public enum FehlerMeldung {
    SignatuOhneInhalt,
    UnparsableDocumentEntry,
    RELAY_NOT_REACHABLE;
}
