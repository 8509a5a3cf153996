/*
 * Adapts the EU-extension XKMS server to the observable-server interface for one validation
 * service, taken from a ServiceData whose URI and certificate configure the superclass. An online
 * flag is updated by checkNow, which probes the URI over HTTP, and by validate, which forwards to
 * the superclass. Both go through setOnline, which notifies every registered ConnectionListener.
 * Equality and hashing use only the name, so setName must not be called while an instance sits in
 * a hash-based set or map.
 */
package de.dalrefen.server;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.commons.net.http.AbstractTransportFactory;
import de.dalrefen.commons.net.http.ConnectionCheckResult;
import de.dalrefen.commons.net.http.HttpConnectionState;
import de.dalrefen.observable_server.ConnectionListener;
import de.dalrefen.observable_server.ObservableServer;
import de.dalrefen.observable_server.ServerType;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.vii.validate.CertificateDatePair;
import de.dalrefen.vii.xkms.XKMSException;
import de.dalrefen.vii.xkms.XKMSValidateResponse;
import de.dalrefen.vii.xkms.eu.impl.EUExtensionXKMSServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerificationServer extends EUExtensionXKMSServer implements ObservableServer {

    private static final Logger LOG = LogManager.getLogger(VerificationServer.class);

    private final EventListenerList ell;
    /**
     * Starts false and changes only through setOnline.
     */
    private boolean online;

    private String name;
    private ServiceData serviceData;

    public VerificationServer(ServiceData _sd, String _name) {
	// _sd must supply a URI and a certificate, otherwise construction throws a
	// NullPointerException.
	super(_sd.getURI().toString(), _sd.getCertificate().getDelegate(), null);
	this.serviceData = _sd;
	this.name = _name;
	this.ell = new EventListenerList();
    }

    @Override
    public ServerType getServerType() {
	return ServerType.VERISERVER;
    }

    @Override
    public String getName() {
	return name;
    }

    public void setName(String _name) {
	this.name = _name;
    }

    @Override
    public int hashCode() {
	return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null || (obj instanceof VerificationServer) == false) {
	    return false;
	}
	VerificationServer o = (VerificationServer) obj;
	return this.name.equals(o.name);
    }

    @Override
    public String toString() {
	return this.getClass().getSimpleName() + "[" + this.name + "]";
    }

    @Override
    public boolean isOnline() {
	return online;
    }

    @Override
    public void setOnline(boolean _online, Throwable _cause) {
	this.online = _online;
	// Every call notifies, even when the flag is unchanged; a listener that throws is logged and
	// the rest still run.
	final ConnectionListener[] listeners = ell.getListeners(ConnectionListener.class);
	for (ConnectionListener l : listeners) {
	    try {
		l.connectionStateChanged(this, _cause);
	    } catch (Throwable ex) {
		LOG.error("", ex);
	    }
	}
    }

    @Override
    public void addConnectionListener(ConnectionListener l) {
	ell.add(ConnectionListener.class, l);
    }

    @Override
    public void removeConnectionListener(ConnectionListener l) {
	ell.remove(ConnectionListener.class, l);
    }

    @Override
    public Certificate getCertificate() {
	return this.getSignatureCertificate();
    }

    @Override
    public boolean checkNow() {
	// Returns false without probing or touching the flag when no service is listed.
	if (getServices().isEmpty()) {
	    return false;
	}
	try {
	    ConnectionCheckResult connectionCheckResult = AbstractTransportFactory.checkConnection(serviceData.getURI());
	    final HttpConnectionState state = connectionCheckResult.getState();
	    // Any state other than ONLINE counts as offline with no cause; an exception from the probe
	    // becomes the cause instead.
	    if (HttpConnectionState.ONLINE != state) {
		setOnline(false, null);
		return false;
	    }
	    setOnline(true, null);
	    return true;
	} catch (Exception e) {
	    setOnline(false, e);
	    LOG.error("", e);
	    return false;
	}
    }

    @Override
    public XKMSValidateResponse validate(Set<CertificateDatePair> certificateDatePairs) throws IOException, XKMSException {
	try {
	    // Success marks the server online. An IOException or XKMSException marks it offline with
	    // that exception as cause and is rethrown unchanged, while unchecked exceptions leave the
	    // flag as it was.
	    final XKMSValidateResponse xkmsResponse = super.validate(certificateDatePairs);
	    setOnline(true, null);
	    return xkmsResponse;
	} catch (IOException ioe) {
	    setOnline(false, ioe);
	    throw ioe;
	} catch (XKMSException xe) {
	    setOnline(false, xe);
	    throw xe;
	}
    }

    @Override
    public List<ServiceData> getServices() {
	// A fixed-size, one-element list of the constructor's ServiceData;
	// OriginatorTransportsignaturUtils.checkCertificate reads its first entry.
	return Arrays.asList(serviceData);
    }
}
