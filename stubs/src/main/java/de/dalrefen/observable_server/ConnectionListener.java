/* Stand-in for the observable server library; not the library itself. */
package de.dalrefen.observable_server;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {
    /** cause is null when the server went online. */
    void connectionStateChanged(ObservableServer server, Throwable cause);
}
