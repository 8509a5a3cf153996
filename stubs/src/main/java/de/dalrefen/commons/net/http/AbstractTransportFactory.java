/* Stand-in for the commons library; not the library itself. */
package de.dalrefen.commons.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

public abstract class AbstractTransportFactory {

    /** ONLINE for a status below 500, SERVER_ERROR otherwise; no connection throws IOException. */
    public static ConnectionCheckResult checkConnection(URI uri) throws IOException {
        HttpURLConnection con = (HttpURLConnection) uri.toURL().openConnection();
        con.setConnectTimeout(3000);
        con.setReadTimeout(3000);
        try {
            int status = con.getResponseCode();
            return new ConnectionCheckResult(status < 500 ? HttpConnectionState.ONLINE : HttpConnectionState.SERVER_ERROR, status);
        } finally {
            con.disconnect();
        }
    }
}
