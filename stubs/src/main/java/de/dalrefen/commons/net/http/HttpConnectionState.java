/* Stand-in for the commons library; not the library itself. */
package de.dalrefen.commons.net.http;

public enum HttpConnectionState {
    ONLINE, SERVER_ERROR
}
