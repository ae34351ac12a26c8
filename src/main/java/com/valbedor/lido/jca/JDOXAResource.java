package com.valbedor.lido.jca;

import com.valbedor.lido.internal.trace.Logger;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * Work bound to one xid through its MPM. The pool swaps the MPM and xid when it reuses the
 * resource.
 */
public class JDOXAResource {
	protected Xid currentXid = null;

	protected boolean xaUsed = false;

	private ManagedPersistenceManager persistenceManager;

	int transactionTimeout;

	protected Logger logger;

	public JDOXAResource(ManagedPersistenceManager mpm) {
		persistenceManager = mpm;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		logger().logWithThreeArgs(Logger.jcaCategory, "[JDOXAResource] commit XAResource : {0} current xid : {1} call with xid : {2}", this, currentXid,xid);
		logger().logWithTwoArgs(Logger.jcaCategory, "[JDOXAResource] hashcodes : {0}, {1}", String.valueOf(currentXid.hashCode()), String.valueOf(xid.hashCode()));

		// If the MPM has no active XA transaction, commit does nothing.
		if (persistenceManager.isXaActive()) {
			// Accepted only for the xid started here, compared by hash code, and only after start.
			if (currentXid == null || currentXid.hashCode() != xid.hashCode() || xaUsed == false) {
				if (currentXid == null) {
					throw new XAException("Cannot mix transactions (currentXid == null)");
				} else if (currentXid.hashCode() != xid.hashCode()) {
					throw new XAException("Cannot mix transactions (currentXid.hashCode() != xid.hashCode())");
				} else if (xaUsed == false) {
					throw new XAException("Cannot mix transactions (!xaUsed)");
				}
			}

			// Ends the MPM's transaction, clears its XA state, and releases to the pool before
			// currentXid is reset, because the pool finds the binding by that xid.
			persistenceManager.getStorage().flush();
			persistenceManager.onCommit();
			persistenceManager.getStorage().commit();
			((ManagedTransactionImpl) persistenceManager.currentTransaction()).clearXaEnabled();
			persistenceManager.clearXid();
			JDOXARPool.releaseXAResource(this);
			currentXid = null;
			xaUsed = false;
		}
	}

	public Xid getCurrentXid() {
		return currentXid;
	}

	public boolean isSameResource(JDOXAResource jdoxar) {
		return persistenceManager.equals(jdoxar.persistenceManager);
	}

	public void rollback(Xid xid) throws XAException {
		logger().logWithThreeArgs(Logger.jcaCategory, "[JDOXAResource] commit XAResource : {0} current xid : {1} call with xid : {2}", this, currentXid,xid);
		logger().logWithTwoArgs(Logger.jcaCategory, "[JDOXAResource] hashcodes : {0}, {1}", String.valueOf(currentXid.hashCode()), String.valueOf(xid.hashCode()));

		if (persistenceManager.isXaActive()) {
			if (currentXid == null || currentXid.hashCode() != xid.hashCode() || xaUsed == false) {
				if (currentXid == null) {
					throw new XAException("Cannot mix transactions (currentXid == null)");
				} else if (currentXid.hashCode() != xid.hashCode()) {
					throw new XAException("Cannot mix transactions (currentXid.hashCode() != xid.hashCode())");
				} else if (xaUsed == false) {
					throw new XAException("Cannot mix transactions (!xaUsed)");
				}
			}

			// Same sequence as commit, with onRollback() and rollback() in place of onCommit() and commit().
			persistenceManager.getStorage().flush();
			persistenceManager.onRollback();
			persistenceManager.getStorage().rollback();
			((ManagedTransactionImpl) persistenceManager
					.currentTransaction()).clearXaEnabled();
			persistenceManager.clearXid();
			JDOXARPool.releaseXAResource(this);
			currentXid = null;
			xaUsed = false;
		}
	}

	public void start(Xid xid, JDOManagedConnection mc) throws XAException {
		// Refuses a start while marked used with no xid. Commit and rollback reset both fields, so
		// the resource can start again.
		if (xaUsed && currentXid == null) {
			throw new XAException("XA START: xaUsed && currentXid == null");
		}

		xaUsed = true;
		currentXid = xid;

		try {
			// The MPM is attached to the connection before begin marks it XA-active. If this
			// fails, the resource is released to the pool and xaUsed and currentXid are reset.
			mc.attach(persistenceManager);
			persistenceManager.begin(xid);

		} catch (Throwable t) {
			t.printStackTrace();
			persistenceManager.clearXid();
			JDOXARPool.releaseXAResource(this);
			currentXid = null;
			xaUsed = false;
			throw new XAException("ERROR during IES association : "	+ t.getMessage());
		}

		if (logger == null) {
			logger = persistenceManager.getConfigContext().getLogger();
		}
		logger().log(Logger.jcaCategory, "[JDOXAResource] start");
		((ManagedTransactionImpl) persistenceManager.currentTransaction())
				.setXaEnabled(true);
		persistenceManager.getStorage().flush();

	}

	private Logger logger() {
		if (logger == null) 
			logger = persistenceManager.getConfigContext().getLogger();
		return logger;
	}
	
	/**
	 * @return Returns the managedPersistenceManager.
	 */
	public ManagedPersistenceManager getManagedPersistenceManager() {
		return persistenceManager;
	}
	
	public void setCurrentXid(Xid xid) {
		currentXid = xid;
	}

	public void setManagedPersistenceManager(ManagedPersistenceManager mpm) {
		persistenceManager = mpm;
	}
}
