package com.valbedor.lido.jca;

import com.valbedor.lido.internal.a;
import com.valbedor.lido.internal.f.d;
import com.valbedor.lido.internal.k;

import javax.resource.spi.LocalTransaction;
import javax.transaction.Synchronization;

public class ManagedTransactionImpl extends k implements
		Synchronization, LocalTransaction {
	
	private d logger;
	
	public ManagedTransactionImpl(a persistenceManager) {
		super(persistenceManager);
		logger = persistenceManager.goto_().do_();
	}
	

	// enlisting as synchronization is left to the container
	public void a() {
		logger.a(d.void_, "[ManagedTransactionImpl] enlistAsSynchronization... nothing done");
	}
	
	public void afterCompletion(int status) {
		logger.a(d.void_, "[ManagedTransactionImpl] afterCompletion... nothing done");
	}

	public void beforeCompletion() {
		logger.a(d.void_, "[ManagedTransactionImpl] beforeCompletion nothing done");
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

}
