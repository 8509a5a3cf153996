/* Stand-in for the observable server library; not the library itself. */
package de.dalrefen.observable_server;

import de.dalrefen.ci.asn1.x509.Certificate;

import java.util.List;

/** A server whose reachability listeners can follow. */
public interface ObservableServer {
    ServerType getServerType();

    String getName();

    boolean isOnline();

    void setOnline(boolean online, Throwable cause);

    void addConnectionListener(ConnectionListener l);

    void removeConnectionListener(ConnectionListener l);

    Certificate getCertificate();

    boolean checkNow();

    List<ServiceData> getServices();
}
