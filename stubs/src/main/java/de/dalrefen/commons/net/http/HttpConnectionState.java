/* Stand-in for the commons library (see ../shared/STANDIN.md); not the library itself. */
package de.dalrefen.commons.net.http;

public enum HttpConnectionState {
    ONLINE, SERVER_ERROR
}
