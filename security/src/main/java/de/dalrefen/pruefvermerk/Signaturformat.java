/*
 * Enumerates three signature formats: PADES, CADES and OSCI.
 */
package de.dalrefen.pruefvermerk;

public enum Signaturformat {

    PADES, CADES, OSCI;

}
