/* Stand-in for the commons library; not the library itself. */
package de.dalrefen.commons.net.http;

public class ConnectionCheckResult {
    private final HttpConnectionState state;
    private final int statusCode;

    public ConnectionCheckResult(HttpConnectionState state, int statusCode) {
        this.state = state;
        this.statusCode = statusCode;
    }

    public HttpConnectionState getState() {
        return state;
    }
}
