package com.valbedor.lido.jca;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.ManagedTransaction;

import javax.resource.spi.LocalTransaction;
import javax.transaction.Synchronization;

public class ManagedTransactionImpl extends ManagedTransaction implements
		Synchronization, LocalTransaction {
	
	private Logger logger;
	
	public ManagedTransactionImpl(BasePersistenceManager persistenceManager) {
		super(persistenceManager);
		logger = persistenceManager.getConfigContext().getLogger();
	}
	

	// enlisting as synchronization is left to the container
	public void enlistAsSynchronization() {
		logger.log(Logger.jcaCategory, "[ManagedTransactionImpl] enlistAsSynchronization... nothing done");
	}
	
	public void afterCompletion(int status) {
		logger.log(Logger.jcaCategory, "[ManagedTransactionImpl] afterCompletion... nothing done");
	}

	public void beforeCompletion() {
		logger.log(Logger.jcaCategory, "[ManagedTransactionImpl] beforeCompletion nothing done");
	}

	public void setXaEnabled(boolean xaEnabled) {
		// Only switches the flag on; false has no effect here, and clearXaEnabled is the only
		// reset.
		if (byte_ == false && xaEnabled) {
			byte_ = xaEnabled;
		}
	}

	public void clearXaEnabled() {
		byte_ = false;
	}

	/**
	 * Active while an XA branch drives it (the XA resource commits or rolls back the manager's
	 * work), as well as between begin and commit or rollback.
	 */
	public boolean isActive() {
		return byte_ || super.isActive();
	}

}
