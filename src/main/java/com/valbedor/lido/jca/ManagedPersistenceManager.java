package com.valbedor.lido.jca;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.PersistenceManagerImpl;
import com.valbedor.lido.internal.trace.Logger;

import javax.resource.spi.LocalTransaction;
import javax.transaction.xa.Xid;

/**
 * Persistence manager whose transaction is driven by XA: begin(xid) makes it active, and clearXid
 * ends that.
 */
public class ManagedPersistenceManager extends PersistenceManagerImpl {

	private boolean xaActive = false;

	private Xid xid;

	private Logger logger;

	public ManagedPersistenceManager(PersistenceManagerFactory jdocf) {
		super(jdocf);
	}

	/**
	 * Does nothing, so the instance stays usable when it is pooled and reused.
	 */
	public synchronized void close() {
		log("close : nothing done");
	}

	/**
	 * Installs ManagedTransactionImpl as the transaction and copies four flags from the factory when it is
	 * present.
	 */
	protected void initTransaction() {
		log("init transaction from ManagedPersistenceManager");
		transaction = new ManagedTransactionImpl(this);

		if (persistenceManagerFactory != null) {
			transaction.setNontransactionalRead(persistenceManagerFactory
					.getNontransactionalRead());
			transaction.setNontransactionalWrite(persistenceManagerFactory
					.getNontransactionalWrite());
			transaction.setOptimistic(persistenceManagerFactory.getOptimistic());
			transaction.setRetainValues(persistenceManagerFactory.getRetainValues());
		}
	}

	public void begin(Xid xid) {
		xaActive = true;
		this.xid = xid;
		reopen();
	}

	public void clearXid() {
		xaActive = false;
		xid = null;
	}

	public Xid getXid() {
		return xid;
	}

	public boolean isXaActive() {
		return xaActive;
	}

	public synchronized void reopen() {
		log("[ManagedPersistenceManager] open");
		closed = false;
	}

	public LocalTransaction getLocalTransaction() {
		// The cast holds while transaction is the instance installed by initTransaction().
		return (LocalTransaction) transaction;
	}

	private void log(Object msg) {
		if (logger == null)
			logger = getConfigContext().getLogger();

		if (logger != null)
			logger.log(Logger.jcaCategory, "[ManagedPersistenceManager] " + msg);
	}
}
