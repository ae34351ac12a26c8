package com.valbedor.lido.jca;

import com.valbedor.lido.PersistenceManagerFactory;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.PersistenceManager;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;

/**
 * The connection factory the container hands to applications: a PersistenceManagerFactory whose
 * settings JDOManagedConnectionFactory copies in, and whose getPersistenceManager asks the
 * container's ConnectionManager for a connection. The handle it returns is the
 * ManagedPersistenceManager the pool binds to the transaction branch (see JDOXARPool).
 */
public class JDOConnectionFactory extends PersistenceManagerFactory implements
		javax.resource.Referenceable {

	private ConnectionManager connectionManager;

	private JDOManagedConnectionFactory managedConnectionFactory;

	public JDOConnectionFactory(ConnectionManager cm,
			JDOManagedConnectionFactory mcf) {
		super();
		connectionManager = cm;
		managedConnectionFactory = mcf;
	}

	/**
	 * Called by JDOManagedConnectionFactory on every createConnectionFactory: hands this factory's
	 * trace to JDOXARPool, which keeps only the first one it gets.
	 */
	public void setPoolTrace() {
		JDOXARPool.setTrace(getContext().getLogger());
	}

	/**
	 * Builds the driver factory on the first call, as the base class does, so that the managers
	 * the pool creates find it; then asks the container for a connection. Settings are frozen
	 * from then on.
	 */
	public PersistenceManager getPersistenceManager() {
		synchronized (this) {
			if (closed) {
				throw new JDOFatalUserException("The PersistenceManagerFactory is closed.");
			}
			if (!initialized) {
				initialized = true;
				try {
					initializePool();
				} catch (JDOFatalUserException e) {
					initialized = false;
					throw e;
				}
			}
		}
		try {
			return (PersistenceManager) connectionManager.allocateConnection(
					managedConnectionFactory, null);
		} catch (ResourceException e) {
			throw new JDOFatalDataStoreException(
					"Cannot get a connection from the ConnectionManager", e);
		}
	}
}
