package com.valbedor.lido.jca;

import com.valbedor.lido.PersistenceManagerImpl;
import com.valbedor.lido.internal.trace.Logger;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XAResource handed to the container. Bindings live in JDOXARPool, and commit and rollback look up
 * the resource by xid on each call.
 */
public class JDOXAResourceWrapper implements XAResource {

	private JDOManagedConnection managedConnection;

	protected JDOXAResource xaResource = null;

	int transactionTimeout;

	protected Logger logger;

	public JDOXAResourceWrapper(JDOManagedConnection mc) {
		managedConnection = mc;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		JDOXAResource xar = JDOXARPool.getBindedXAResource(xid,
				managedConnection);
		// Unknown xid: commit is ignored silently; rollback does the same.
		if (xar != null)
			xar.commit(xid, onePhase);
	}

	public void end(Xid xid, int flags) throws XAException {
		log("end");
	}

	public void forget(Xid xid) throws XAException {
		log("forget");
	}

	public boolean isCleanedUp() {
		return (xaResource == null);
	}

	/**
	 * A non-wrapper gives false, and two wrappers with no resource count as the same.
	 */
	public boolean isSameRM(XAResource xaResource) throws XAException {
		try {
			JDOXAResourceWrapper kmXARes = (JDOXAResourceWrapper) xaResource;
			if (this.xaResource == null)
				return kmXARes.xaResource == null;
			return this.xaResource.isSameResource(kmXARes.xaResource);
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Always votes XA_OK. end, forget and recover only log, and recover reports no in-doubt xids.
	 */
	public int prepare(Xid xid) throws XAException {
		log("prepare");
		return XA_OK;
	}

	public Xid[] recover(int flags) throws XAException {
		log("recover");
		return new Xid[] {};
	}

	public void rollback(Xid xid) throws XAException {
		JDOXAResource xar = JDOXARPool.getBindedXAResource(xid,
				managedConnection);
		if (xar != null)
			xar.rollback(xid);
	}

	public void start(Xid xid, int flags) throws XAException {
		try {
			// flags are ignored. Any failure is rethrown as XAException.
			xaResource = JDOXARPool.getOrBindJDOXAResource(xid,
					managedConnection);
			xaResource.start(xid, managedConnection);

			PersistenceManagerImpl persistenceManager = xaResource
					.getManagedPersistenceManager();

			if (logger == null) {
				logger = persistenceManager.getConfigContext().getLogger();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			throw new XAException("ERROR during IES association : "
					+ t.getMessage());
		}
		// Logged only once the logger is set, which happens above.
		log("start");

	}

	public int getTransactionTimeout() throws XAException {
		return transactionTimeout;
	}

	/**
	 * Stored and reported only; nothing applies it.
	 */
	public boolean setTransactionTimeout(int timeout) throws XAException {
		transactionTimeout = timeout;
		return true;
	}
	
	public void cleanUp() {
		log("cleanUp()");
		this.xaResource = null;
	}
	

	private void log(Object msg) {
		if (logger != null) {
			logger.logWithArg(Logger.jcaCategory, "[JDOXAResourceWrapper] {0}", msg);
		}
	}
	
}
