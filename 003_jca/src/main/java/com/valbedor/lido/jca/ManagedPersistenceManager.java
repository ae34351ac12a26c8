package com.valbedor.lido.jca;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.a;
import com.valbedor.lido.internal.f.d;

import javax.resource.spi.LocalTransaction;
import javax.transaction.xa.Xid;

/**
 * Persistence manager whose transaction is driven by XA: begin(xid) makes it active, and clearXid
 * ends that.
 */
public class ManagedPersistenceManager extends a {

	private boolean xaActive = false;

	private Xid xid;

	private d logger;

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
	 * Installs ManagedTransactionImpl as the transaction and copies four flags from be when it is
	 * present.
	 */
	protected void i() {
		log("init transaction from ManagedPersistenceManager");
		a6 = new ManagedTransactionImpl(this);

		if (be != null) {
			a6.setNontransactionalRead(be
					.getNontransactionalRead());
			a6.setNontransactionalWrite(be
					.getNontransactionalWrite());
			a6.setOptimistic(be.getOptimistic());
			a6.setRetainValues(be.getRetainValues());
		}
	}

	public void begin(Xid xid) {
		xaActive = true;
		this.xid = xid;
		else_();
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

	public synchronized void else_() {
		log("[ManagedPersistenceManager] open");
		a5 = false;
	}

	public LocalTransaction getLocalTransaction() {
		// The cast holds while a6 is the instance installed by i().
		return (LocalTransaction) a6;
	}

	private void log(Object msg) {
		if (logger == null)
			logger = goto_().do_();

		if (logger != null)
			logger.a(d.void_, "[ManagedPersistenceManager] " + msg);
	}
}
