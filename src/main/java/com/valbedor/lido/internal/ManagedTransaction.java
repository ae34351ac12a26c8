package com.valbedor.lido.internal;

import com.valbedor.lido.api.exception.LidoException;
import com.valbedor.lido.internal.trace.Logger;

import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Transaction;
import javax.resource.cci.LocalTransaction;
import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Implements JDO Transaction interface.
 */
public class ManagedTransaction implements Transaction, LocalTransaction {

  /** Creates a new instance of Transaction */
  public ManagedTransaction(BasePersistenceManager manager) {
    // Defaults are copied once; later changes on the factory do not affect this transaction.
    PersistenceManagerFactory fac = manager.getPersistenceManagerFactory();
    this.manager = manager;
    this.logger = manager.getLogger();
    optimistic = fac.getOptimistic();
    nontransactionalRead = fac.getNontransactionalRead();
    nontransactionalWrite = fac.getNontransactionalWrite();
    this.active = false;
    retainValues = false;
    // Initialize to a dummy implementation that does nothing.
    // This allows calls to the synchronization without worrying about
    // the synchronization.
    synchronization = new Synchronization() {
	public void afterCompletion(int status) {
	}

	public void beforeCompletion() {
	}
    };
  }

  //
  // Properties
  //

  public void setRestoreValues( boolean restoreValues ) {
    this.restoreValues = restoreValues;
  }

  public boolean getRestoreValues() {
    return this.restoreValues;
  }

  public void setRetainValues(boolean retainValues) {
    this.retainValues = retainValues;
    // Turning retainValues off leaves nontransactionalRead unchanged.
    if (retainValues) { 
	// Turn on nontransactionalRead also.
	setNontransactionalRead(retainValues); 
    }
  }
    public boolean getRetainValues() {
        return this.retainValues;
    }

  public boolean getNontransactionalRead() {
    return nontransactionalRead;
  }

  public boolean getNontransactionalWrite() {
    return nontransactionalWrite;
  }

    public Synchronization getSynchronization() {
	return synchronization;
    }

    public void setSynchronization(Synchronization sync) {
	this.synchronization = sync;
    }

  public void setNontransactionalRead(boolean nontrans) {
    this.nontransactionalRead = nontrans;
  }

  public void setNontransactionalWrite(boolean nontrans) {
    this.nontransactionalWrite = nontrans;
  }

  /** Returns the value of the optimistic flag.
   * @return true if the transaction is optimistic
   */
  public boolean getOptimistic() {
    return optimistic;
  }

  /** Sets the value of optimistic.
   * @param optimistic true if using optimistic transactions
   */
  public void setOptimistic(boolean optimistic) {
    // The mode is fixed for the life of a transaction because begin hands it to the storage.
    if (isActive()) {
      throw new LidoException(
          "Optimistic transaction can't be toggled on/off in the transaction boundaries");
    }
    boolean oldOptimistic = this.optimistic;
    this.optimistic = optimistic;
    // Switching optimistic off also turns retainValues off.
    if ( !this.optimistic && oldOptimistic) {
      setRetainValues(this.optimistic);
    }
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  //
  // External Methods
  //

  public PersistenceManager getPersistenceManager() {
    return manager;
  }

  /** Marks the current transaction as active, passes the optimistic mode
   * to the storage and notifies the persistence manager.
   * @see javax.jdo.Transaction#begin()
   */
  public synchronized void begin() {
      logger.log(Logger.pmCategory, "Begin Transaction");
      if (this.isActive()) {
	  throw new JDOUserException("transaction already active");
      }
      // The transaction is marked active before the storage and manager are told. If either
      // throws, it stays active and further begin calls fail until commit or rollback.
      this.setActive( true );

      // set the value ready to change his behaviour depending of the
      // optimistic mode
      manager.getStorage().setActive(this.optimistic);

      manager.onBegin();
  }

  /**
   * Synchronized like begin and rollback, so these calls on one transaction run one at a time.
   */
  public synchronized void commit() {
      logger.log(Logger.pmCategory, "Committing");
      if (!this.isActive()) {
	  throw new JDOUserException("transaction isn't active");
      }
      // If beforeCompletion or onCommit throws, active stays true and afterCompletion is skipped,
      // so the caller can still roll back.
      synchronization.beforeCompletion();
    manager.onCommit();
    synchronization.afterCompletion(Status.STATUS_COMMITTED);
    this.setActive(false);
    logger.log(Logger.pmCategory, "Commit is done");
  }

  public synchronized void rollback() {
      logger.log(Logger.pmCategory, "Rollbacking");
      if (!this.isActive()) {
	  throw new JDOUserException("transaction isn't active");
      }
    // The finally clears active even when onRollback throws; afterCompletion is then skipped.
    try {
      manager.onRollback();
    }
    finally {
      this.setActive(false);
    }
    synchronization.afterCompletion(Status.STATUS_ROLLEDBACK);
    logger.log(Logger.pmCategory, "Rollback is done");
  }

  //
  // Fields
  //
  /**
   * <p>The data access manager</p>
   */
  private BasePersistenceManager manager;

  private Logger logger;

  /** true if using optimistic transactions */
  private boolean optimistic;

  protected boolean nontransactionalRead;
  protected boolean nontransactionalWrite;
  protected boolean retainValues;
  private Synchronization synchronization;
  
  /** Do I need to restore values upon completion of transaction */
  protected boolean restoreValues;

  /**
   * begin checks that this is false, and commit and rollback check that it is true, to reject
   * calls made out of order.
   */
  protected boolean active;

  /**
   * Set while the transaction is driven by an XA branch (the resource adapter's subclass sets and
   * clears it).
   */
  protected boolean byte_;
}
