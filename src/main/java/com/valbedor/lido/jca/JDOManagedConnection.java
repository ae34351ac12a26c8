package com.valbedor.lido.jca;

import com.valbedor.lido.internal.trace.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * The managed connection the container pools. It carries the key of the factory that created it
 * (JDOXARPool finds that factory's bindings by it), the request info it was made for, and the
 * ManagedPersistenceManager the pool attaches at XA start; that manager is the handle
 * getConnection returns, so the handle exists once a branch has started on this connection.
 */
public class JDOManagedConnection implements ManagedConnection {

	private ConnectionRequestInfo info;

	private String key;

	private ManagedPersistenceManager persistenceManager;

	private JDOXAResourceWrapper xaResource;

	private List listeners = new ArrayList();

	private PrintWriter logWriter;

	private Logger logger;

	public JDOManagedConnection(ConnectionRequestInfo info) {
		this.info = info;
		logger = Logger.getInstance();
	}

	/**
	 * Sets the key of the factory that created this connection.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the key of the factory that created this connection
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Does the request match: the same request info, or none on both sides.
	 */
	public boolean matches(ConnectionRequestInfo info) {
		if (this.info == null)
			return info == null;
		return this.info.equals(info);
	}

	/**
	 * Free for reuse while its manager is in no active XA branch.
	 */
	public boolean isFree() {
		return persistenceManager == null || !persistenceManager.isXaActive();
	}

	/**
	 * Reactivates before reuse: opens its manager again.
	 */
	public void reactivate() {
		log("reactivate");
		if (persistenceManager != null)
			persistenceManager.reopen();
	}

	/**
	 * Attaches the manager the pool bound to the branch started on this connection.
	 */
	public void attach(ManagedPersistenceManager mpm) {
		log("attach " + mpm);
		persistenceManager = mpm;
	}

	public Object getConnection(Subject subject, ConnectionRequestInfo info)
			throws ResourceException {
		log("getConnection : " + persistenceManager);
		return persistenceManager;
	}

	public void associateConnection(Object connection) throws ResourceException {
		attach((ManagedPersistenceManager) connection);
	}

	/**
	 * Drops the handle and the XA resource's binding; the next branch attaches a manager again.
	 */
	public void cleanup() throws ResourceException {
		log("cleanup");
		if (xaResource != null)
			xaResource.cleanUp();
		persistenceManager = null;
	}

	public void destroy() throws ResourceException {
		log("destroy");
		cleanup();
		xaResource = null;
		listeners.clear();
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		listeners.remove(listener);
	}

	public XAResource getXAResource() throws ResourceException {
		if (xaResource == null)
			xaResource = new JDOXAResourceWrapper(this);
		return xaResource;
	}

	public LocalTransaction getLocalTransaction() throws ResourceException {
		if (persistenceManager == null)
			throw new ResourceException("No ManagedPersistenceManager attached to this connection");
		return persistenceManager.getLocalTransaction();
	}

	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		return new JDOManagedConnectionMetaData();
	}

	public void setLogWriter(PrintWriter logWriter) throws ResourceException {
		this.logWriter = logWriter;
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}

	private void log(Object msg) {
		String message = "[JDOManagedConnection] " + msg;
		logger.log(Logger.jcaCategory, message);
		if (logWriter != null)
			logWriter.println(message);
	}
}
