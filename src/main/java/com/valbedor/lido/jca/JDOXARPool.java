package com.valbedor.lido.jca;

import com.valbedor.lido.internal.license.LicenseChecker;
import com.valbedor.lido.internal.license.LicenseConstants;
import com.valbedor.lido.internal.trace.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.transaction.xa.Xid;

/**
 * Static state keyed by connection key: xid-hash bindings and idle MPMs per key, factories per
 * key, and one shared list of unbound resources.
 */
public class JDOXARPool {

	private static Map resourcesByFactory = new HashMap();
	private static Map pmPools = new HashMap();
	private static LinkedList freeResources = new LinkedList();
	private static Map connectionFactories = new HashMap();
	
	private static Logger logger;
	/**
	 * -1 means the limit has not been read yet.
	 */
	private static int maxManagedPersistenceManagers = -1;
	private static int managedPersistenceManagerCount = 0;
	
	public static synchronized JDOXAResource getOrBindJDOXAResource(Xid xid,
			JDOManagedConnection mc) {
		JDOXAResource res = null;
		// Bindings use the xid hash code, so two xids with equal hashes map to the same resource.
		Integer xidHash = new Integer(xid.hashCode());
		if (logger != null) {
			logger.log(Logger.jcaCategory, "[JDOXARPool] getOrBindJDOXAResource");
			logger.log(Logger.jcaCategory, "[JDOXARPool] free : "+freeResources.size());
			logger.logWithArg(Logger.jcaCategory,
					"[JDOXARPool] Connection factory identification : {0}",
					mc.getKey());
		}
		// Get direct current association
		Map current = (Map) resourcesByFactory.get(mc.getKey());
		// The key must already be registered through registerConnectionFactory.
		if (current.containsKey(xidHash)) {
			// return mapped resource
			res = (JDOXAResource) current.get(xidHash);
			logger.logWithTwoArgs(Logger.jcaCategory,
					"[JDOXARPool] getOrBindJDOXAResource : return already mapped jdoxar with hashcode {0} and currentXid : {1}",
					xidHash, res.getCurrentXid());
		} else {
			// no resource bound to this xid yet
			if (freeResources.isEmpty()) {
				// create new one
				ManagedPersistenceManager mpm = getOrBindManagedPersistenceManager(mc.getKey());
				res = new JDOXAResource(
					mpm);
			} else {
				// reuse a free resource
				res = (JDOXAResource) freeResources.getFirst();
				res.setManagedPersistenceManager(getOrBindManagedPersistenceManager(mc.getKey()));
				freeResources.removeFirst();
			}
			// bind the resource to the xid hash code
			logger.logWithArg(Logger.jcaCategory,
					"[JDOXARPool] bind jdoxar with hashcode {0}", xidHash);
			// put in resourcesByFactory map
			current.put(xidHash, res);
			res.setCurrentXid(xid);
			logger.logWithArg(Logger.jcaCategory,
					"[JDOXARPool] binded xar : {0}", resourcesByFactory);
		}
		return res;
	}

	private static synchronized ManagedPersistenceManager getOrBindManagedPersistenceManager(
			String key) {
		if (logger != null)
			logger.logWithArg(Logger.jcaCategory, "[JDOXARPool] getOrBindMPM({0})", key);
		ArrayList pool = (ArrayList) pmPools.get(key);
		ManagedPersistenceManager mpm = null;
		if (!pool.isEmpty()) {
			mpm = (ManagedPersistenceManager) pool.remove(0);
		} else {
			JDOConnectionFactory jdocf = (JDOConnectionFactory) connectionFactories.get(key); 
			if (jdocf == null)
				throw new RuntimeException("[JDOXARPool] jdocf null in JDOXARPool during binding...");
			if (logger != null)
				logger.log(Logger.jcaCategory, "[JDOXARPool] getOrBindMPM : create new ManagedPersistenceManager");
			mpm = new ManagedPersistenceManager(jdocf);
			if (logger == null)
				logger = mpm.getConfigContext().getLogger();
			managedPersistenceManagerCount++;
			// the upper bound is read once
			if (maxManagedPersistenceManagers == -1) {
				maxManagedPersistenceManagers = LicenseChecker.findLicense(mpm.getStorage().getName()).maxInstances;
			}
			// The count covers all keys and is never decremented. With a limit of 2, the third
			// creation throws even if earlier MPMs were released.
			if (managedPersistenceManagerCount > maxManagedPersistenceManagers) {
				throw new RuntimeException(LicenseConstants.instanceLimitMessage);
			}
			
		}
		return mpm;
	}

	public static synchronized JDOXAResource getBindedXAResource(Xid xid,
			JDOManagedConnection mc) {
		logger.logWithArg(Logger.jcaCategory, "[JDOXARPool] getBindedXAResource with {0}", mc.getKey());
		JDOXAResource res = (JDOXAResource) ((Map) resourcesByFactory.get(mc.getKey())).get(new Integer(xid.hashCode()));
		logger.logWithArg(Logger.jcaCategory, "[JDOXARPool] return result : {0}", res);
		return res;
	}

	/**
	 * Unbinds the resource from every key where its xid hash maps to it, and returns its MPM to
	 * that key's pool. Errors are printed, not thrown, and the resource joins the free list at
	 * most once.
	 */
	public static synchronized void releaseXAResource(JDOXAResource jdoxar) {
		logger.log(Logger.jcaCategory, "[JDOXARPool] releaseXAResource");
		try {
			// Needs the current xid, so callers must clear it only after this call.
			Integer xidHash = new Integer(jdoxar.getCurrentXid().hashCode());
			Iterator it = resourcesByFactory.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Map map = (Map) resourcesByFactory.get(key);
				if (map.containsKey(xidHash)) {
					JDOXAResource jdoxar2 = (JDOXAResource) map.get(xidHash);
					if (jdoxar.equals(jdoxar2)) {
						logger.log(Logger.jcaCategory, "[JDOXARPool] jdoxar in Map");
						// add current MPM on list of availables
						ManagedPersistenceManager mpm = jdoxar2
								.getManagedPersistenceManager();
						if (mpm != null) {
							ArrayList pool = (ArrayList) pmPools.get(key);
							pool.add(mpm);
						}
						// remove from resourceByFactory
						map.remove(xidHash);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!freeResources.contains(jdoxar)){
			freeResources.addLast(jdoxar);
		}
	}

	/**
	 * Replaces any existing bindings and idle MPMs for the key with empty ones.
	 */
	public static synchronized void registerConnectionFactory(String key, JDOConnectionFactory jcf) {
		connectionFactories.put(key, jcf);
		resourcesByFactory.put(key, new HashMap());
		pmPools.put(key, new ArrayList());
	}

	public static void setTrace(Logger trace) {
		// Only the first trace is kept; later calls just log.
		if (logger == null)
			logger = trace;
		logger.log(Logger.jcaCategory, "[JDOXARPool] setTrace");
	}

}
