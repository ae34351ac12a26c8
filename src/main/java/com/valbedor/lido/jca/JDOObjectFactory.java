package com.valbedor.lido.jca;

import com.valbedor.lido.internal.trace.Logger;

import java.util.Hashtable;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.PersistenceManagerFactory;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.resource.cci.ConnectionFactory;

/**
 * Registers factories by name and resolves JNDI references to them.
 */
public class JDOObjectFactory implements ObjectFactory {
	/**
	 * Address type under which a Reference carries the registration name.
	 */
	public static final String NAMING_KEY = "Naming.LIDO";

	/**
	 * Registration name to factory, shared by all instances; it holds both
	 * PersistenceManagerFactory and ConnectionFactory entries.
	 */
	static Hashtable adapters = new Hashtable();

	private static Logger logger;

	/**
	 * Resolves a JNDI reference to the registered factory
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx,
			Hashtable environment) throws Exception {
		logger().logWithTwoArgs(Logger.jcaCategory,"[JDOObjectFactory] getObjectInstance \n{0}\nNaming pmfContext name : {1}",obj,name);
		// obj must be a Reference with a NAMING_KEY address whose content is a String.
		Reference ref = (Reference) obj;
		String addr = (String) ref.get(NAMING_KEY).getContent();
		logger().logWithArg(Logger.jcaCategory, "[JDOObjectFactory] List {0}", adapters);
		Object ret = adapters.get(addr);
		// Unlike lookup, an unknown name throws here.
		if (ret == null)
			throw new JDOFatalInternalException(
					"JDO Driver resource adapter does not exist");
		return ret;
	}

	/**
	 * Resolves a reference to the registered factory, or null
	 */
	public static Object lookup(Reference ref) {
		// Returns null for an unknown name instead of throwing.
		String addr = (String) ref.get(NAMING_KEY).getContent();
		return adapters.get(addr);
	}

	/**
	 * Register a JDO driver factory
	 */
	public static void register(String name, PersistenceManagerFactory factory) {
		// Names are unique across both factory kinds; a duplicate throws and never replaces the
		// existing entry.
		if (adapters.containsKey(name))
			throw new JDOFatalInternalException(
					"JDO Driver resource adapter already exists");
		adapters.put(name, factory);
		logger().logWithArg(Logger.jcaCategory, "[JDOObjectFactory] List {0}", adapters);
	}

	/**
	 * Register a JCA driver factory
	 */
	public static void register(String name, ConnectionFactory factory) {
		if (adapters.containsKey(name))
			throw new JDOFatalInternalException(
					"JCA resource adapter already exists");
		adapters.put(name, factory);
		logger().log(Logger.jcaCategory,"List "+adapters);
	}
	
	/**
	 * Unregister a JDO driver factory
	 */
	public static void unregister(String name) {
		// An unknown name throws, so unregistering twice fails.
		if (!adapters.containsKey(name))
			throw new JDOFatalInternalException(
					"JDO Driver resource adapter does not exist");
		adapters.remove(name);
	}
	
	private static Logger logger() {
		if (logger == null)
			logger = Logger.getInstance();
		return logger;
	}
}
