/* Stand-in for the observable server library (see ../shared/STANDIN.md); not the library itself. */
package de.dalrefen.observable_server;

public enum ServerType {
    VERISERVER
}
