package com.valbedor.lido.jca;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.valbedor.lido.testmodel.Address;

/**
 * Example only: plays the part of the J2EE container (no container runs here). As its connection
 * manager it keeps the managed connections it has created, asks the managed connection factory to
 * match one or create one, enlists it in the current transaction branch and returns its handle.
 * As its transaction manager it begins a branch and ends it with the calls a transaction manager
 * makes on the XAResource: end, prepare and commit, or end and rollback.
 *
 * <pre>
 * JDOManagedConnectionFactory mcf = new JDOManagedConnectionFactory();
 * mcf.setConnectionDriverName("org.hsqldb.jdbc.JDBCDriver");
 * mcf.setConnectionURL("jdbc:hsqldb:mem:jca");
 * mcf.setConnectionUserName("SA");
 * mcf.setConnectionPassword("");
 * mcf.setMetadataFilename("metadata.jdo");
 * ExampleConnectionManager container = new ExampleConnectionManager();
 * PersistenceManagerFactory cf = (PersistenceManagerFactory) mcf.createConnectionFactory(container);
 *
 * container.begin();
 * PersistenceManager pm = cf.getPersistenceManager();   // a ManagedPersistenceManager
 * pm.makePersistent(obj);
 * container.commit();                                   // or container.rollback()
 * </pre>
 */
public class ExampleConnectionManager implements ConnectionManager {

	/** The managed connections this container holds. */
	private Set connections = new HashSet();

	/** The branch begun by begin(), and the connection enlisted in it. */
	private Xid currentXid;
	private ManagedConnection enlisted;

	private int nextTransaction = 1;

	public Object allocateConnection(ManagedConnectionFactory mcf,
			ConnectionRequestInfo info) throws ResourceException {
		// Within a transaction the container shares the connection already enlisted.
		if (enlisted != null)
			return enlisted.getConnection(null, info);

		ManagedConnection mc = mcf.matchManagedConnections(connections, null, info);
		if (mc == null) {
			mc = mcf.createManagedConnection(null, info);
			connections.add(mc);
		}
		if (currentXid != null) {
			try {
				mc.getXAResource().start(currentXid, XAResource.TMNOFLAGS);
			} catch (XAException e) {
				ResourceException re = new ResourceException("Cannot enlist the connection: " + e.getMessage());
				re.initCause(e);
				throw re;
			}
			enlisted = mc;
		}
		return mc.getConnection(null, info);
	}

	/** Begins a transaction: connections allocated until commit or rollback join its branch. */
	public Xid begin() {
		currentXid = new ExampleXid(nextTransaction++);
		return currentXid;
	}

	/** Two-phase commit of the branch: end, prepare, then commit if prepare voted XA_OK. */
	public void commit() throws XAException, ResourceException {
		try {
			if (enlisted != null) {
				XAResource xar = enlisted.getXAResource();
				xar.end(currentXid, XAResource.TMSUCCESS);
				if (xar.prepare(currentXid) == XAResource.XA_OK)
					xar.commit(currentXid, false);
			}
		} finally {
			completed();
		}
	}

	public void rollback() throws XAException, ResourceException {
		try {
			if (enlisted != null) {
				XAResource xar = enlisted.getXAResource();
				xar.end(currentXid, XAResource.TMFAIL);
				xar.rollback(currentXid);
			}
		} finally {
			completed();
		}
	}

	/** After completion the container cleans the connection up and keeps it for reuse. */
	private void completed() throws ResourceException {
		if (enlisted != null)
			enlisted.cleanup();
		enlisted = null;
		currentXid = null;
	}



	/**
	 * Runs the example on HSQLDB in memory with the test model (testmodel.jdo): one transaction that
	 * stores an Address. No licence ships, so it ends in the licence refusal.
	 */
	public static void main(String[] args) throws Exception {
		JDOManagedConnectionFactory mcf = new JDOManagedConnectionFactory();
		mcf.setConnectionDriverName("org.hsqldb.jdbc.JDBCDriver");
		mcf.setConnectionURL("jdbc:hsqldb:mem:jca");
		mcf.setConnectionUserName("SA");
		mcf.setConnectionPassword("");
		mcf.setMetadataFilename("testmodel.jdo");
		ExampleConnectionManager container = new ExampleConnectionManager();
		PersistenceManagerFactory cf = (PersistenceManagerFactory) mcf.createConnectionFactory(container);
		System.out.println("connection factory: " + cf.getClass().getName());

		System.out.println("begin " + container.begin());
		try {
			PersistenceManager pm = cf.getPersistenceManager();
			pm.makePersistent(new Address("1 Quay Street", "Example"));
			container.commit();
			System.out.println("committed");
		} catch (RuntimeException e) {
			container.rollback();
			System.out.println("rolled back: " + e);
			throw e;
		}
	}

	/** A transaction branch id, equal by content as a transaction manager's ids are. */
	static class ExampleXid implements Xid {
		private byte[] globalId;
		private byte[] branchId = new byte[] { 1 };

		ExampleXid(int n) {
			globalId = ("example-" + n).getBytes();
		}

		public int getFormatId() {
			return 1;
		}

		public byte[] getGlobalTransactionId() {
			return globalId;
		}

		public byte[] getBranchQualifier() {
			return branchId;
		}

		public boolean equals(Object o) {
			return o instanceof Xid && getFormatId() == ((Xid) o).getFormatId()
					&& Arrays.equals(globalId, ((Xid) o).getGlobalTransactionId())
					&& Arrays.equals(branchId, ((Xid) o).getBranchQualifier());
		}

		public int hashCode() {
			return Arrays.hashCode(globalId) * 31 + Arrays.hashCode(branchId);
		}

		public String toString() {
			return new String(globalId);
		}
	}
}
