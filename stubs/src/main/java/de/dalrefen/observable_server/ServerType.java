/* Stand-in for the observable server library; not the library itself. */
package de.dalrefen.observable_server;

public enum ServerType {
    VERISERVER
}
