/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci;

/** Quality levels of a certificate: six qualified ones and NOT_QUALIFIED. */
public enum QLevel {
    QCPPLUS, QCPPLUSSEAL, QCPPLUS_ACCREDITED, QCPPLUS_DE, QCPPLUSSEAL_DE, QCPPLUS_DE_ACCREDITED, NOT_QUALIFIED
}
