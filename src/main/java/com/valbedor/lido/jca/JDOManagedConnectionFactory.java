package com.valbedor.lido.jca;

import com.valbedor.lido.internal.trace.Logger;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Holds the connection settings and creates one JDOConnectionFactory on first use; settings set
 * later are forwarded to it.
 */
public class JDOManagedConnectionFactory implements ManagedConnectionFactory {
	private PrintWriter logWriter = null;
	private JDOConnectionFactory connectionFactory = null;
	
	private Logger logger;

	private String connectionURL;
	private String connectionDriverName;
	private String connectionUserName;
	private String connectionPassword;
	private String metadataFilename;

	private int cachedHashCode = 0;

	private String registeredKey = null;
	private String connectionFactoryName;
	private String connectionFactory2Name;
	private Integer maxPool;
	private Integer minPool;

	/**
	 * Hash of the settings compared by equals; setHashCode overrides it. A stored 0 counts as "not
	 * set" and the hash is computed from the settings.
	 */
	public int hashCode() {
		if (cachedHashCode != 0)
			return cachedHashCode;
		return connectionKey().hashCode();
	}
	
	public void setHashCode(int hashCode) {
		cachedHashCode = hashCode;
	}

	/**
	 * Equal when URL, driver name, user name and password match; the metadata filename is not
	 * compared.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof JDOManagedConnectionFactory) {
			JDOManagedConnectionFactory other = (JDOManagedConnectionFactory) obj;
			return same(connectionURL, other.connectionURL)
					&& same(connectionDriverName, other.connectionDriverName)
					&& same(connectionUserName, other.connectionUserName)
					&& same(connectionPassword, other.connectionPassword);
		}
		return false;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Return key for a managed connection
	 */
	private String connectionKey() {
		// Plain concatenation with no separator: driver "x", URL "y", user "u", password "p" give
		// "xyup". A null field appears as "null".
		return connectionDriverName + connectionURL + connectionUserName	+ connectionPassword;
	}

	public Object createConnectionFactory() throws ResourceException {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Only the first call builds the factory, and it keeps that call's connection manager. Only
	 * non-null settings are copied, so unset ones keep the factory's own values.
	 */
	public Object createConnectionFactory(ConnectionManager connectionManager)	throws ResourceException {
		log("createConnectionFactory(ConnectionManager)");
		try {
			if (connectionFactory == null) {
				connectionFactory = new JDOConnectionFactory(connectionManager, this);
				if (this.connectionDriverName != null)
					connectionFactory.setConnectionDriverName(this.connectionDriverName);
				if (this.connectionURL != null)
					connectionFactory.setConnectionURL(this.connectionURL);
				if (this.connectionUserName != null)
					connectionFactory.setConnectionUserName(this.connectionUserName);
				if (this.connectionPassword != null)
					connectionFactory.setConnectionPassword(this.connectionPassword);
				if (this.metadataFilename != null)
					connectionFactory.setMetadataFilename(this.metadataFilename);
				if (this.connectionFactoryName != null)
					connectionFactory.setConnectionFactoryName(this.connectionFactoryName);
				if (this.connectionFactory2Name != null)
					connectionFactory.setConnectionFactory2Name(this.connectionFactory2Name);
				if (this.maxPool != null)
					connectionFactory.setMaxPool(this.maxPool.intValue());
				if (this.minPool != null)
					connectionFactory.setMinPool(this.minPool.intValue());
			 }
		} catch (Exception e) {
			e.printStackTrace();
			throw new ResourceException("Cannot create ConnectionFactory");
		}
		// Runs on every call, not only the first.
		connectionFactory.setPoolTrace();

		// Must happen before any XA start for this key, since JDOXARPool finds its maps by this
		// key. Calling it again replaces the key's bindings and idle pool with empty ones, so it
		// runs only when the key differs from the one last registered.
		String key = connectionKey();
		if (!key.equals(registeredKey)) {
			JDOXARPool
					.registerConnectionFactory(key, connectionFactory);
			registeredKey = key;
		}

		return connectionFactory;
	}

	public ManagedConnection createManagedConnection(Subject subject,
			ConnectionRequestInfo info) throws ResourceException {
		log("createManagedConnection");
		log("with Subject : " + subject);
		log("with info : " + info);
		JDOManagedConnection jdoManagedConnection = new JDOManagedConnection(
				info);
		jdoManagedConnection.setLogWriter(getLogWriter());
		// The connection carries the same key, so the pool can find this factory's maps from it.
		jdoManagedConnection.setKey(connectionKey());

		return jdoManagedConnection;
	}

	public ManagedConnection matchManagedConnections(Set set, Subject subject,
			ConnectionRequestInfo info) throws ResourceException {
		log("matchManagedConnections");
		log("with info : " + info);
		log("with set : " + set);

		// reuse a connection matching the request info
		Iterator it = set.iterator();
		while (it.hasNext()) {
			JDOManagedConnection jdoManagedConnection = (JDOManagedConnection) it.next();
			// Reused only if it matches the request info and isFree() holds; reactivate() runs on it before
			// it is returned.
			if (jdoManagedConnection.matches(info)) {
				if (jdoManagedConnection.isFree()) {
					jdoManagedConnection.reactivate();
					log("matchManagedConnections : return " + jdoManagedConnection);
					return jdoManagedConnection;
				}
			}
		}
		// Null tells the container to create a new connection.
		log("matchManagedConnections : return null");
		return null;
	}

	public void setLogWriter(PrintWriter logWriter) throws ResourceException {
		// A null writer is ignored, so once set the writer cannot be cleared.
		if (logWriter != null)
			this.logWriter = logWriter;
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}

	public void setConnectionURL(String url) {
		log("setConnectionURL : " + url);
		// The value is kept locally, so createConnectionFactory can copy it if the factory does
		// not exist yet.
		if (connectionFactory == null)
			log("jdocf null");
		this.connectionURL = url;
		if (connectionFactory != null)
			connectionFactory.setConnectionURL(url);
	}

	/**
	 * Delegating accessors need createConnectionFactory to have run first.
	 */
	public String getConnectionURL() {
		return connectionFactory.getConnectionURL();
	}

	public void setConnectionDriverName(String driverName) {
		log("setConnectionDriverName : " + driverName);
		if (connectionFactory == null)
			log("jdocf null");
		this.connectionDriverName = driverName;
		if (connectionFactory != null)
			connectionFactory.setConnectionDriverName(driverName);
	}

	public String getConnectionDriverName() {
		return connectionFactory.getConnectionDriverName();
	}

	public void setConnectionFactoryName(String name) {
		this.connectionFactoryName = name;
		if (connectionFactory != null)
			connectionFactory.setConnectionFactoryName(name);
	}
	
	/**
	 * Read from local fields, so this works before the factory exists.
	 */
	public String getConnectionUserName() {
		return connectionUserName;
	}

	public String getConnectionPassword() {
		return connectionPassword;
	}

	public void setConnectionUserName(String name) {
		this.connectionUserName = name;
		if (connectionFactory != null)
			connectionFactory.setConnectionUserName(name);
	}

	public void setConnectionPassword(String password) {
		this.connectionPassword = password;
		if (connectionFactory != null)
			connectionFactory.setConnectionPassword(password);
	}

	public String getConnectionFactoryName() {
		return connectionFactory.getConnectionFactoryName();
	}

	public void setConnectionFactory2Name(String name) {
		this.connectionFactory2Name = name;
		if (connectionFactory != null)
			connectionFactory.setConnectionFactory2Name(name);
	}
	
	public String getConnectionFactory2Name() {
		return connectionFactory.getConnectionFactory2Name();
	}

	public int getMaxPool() {
		return connectionFactory.getMaxPool();
	}

	public void setMaxPool(int maxPool) {
		this.maxPool = Integer.valueOf(maxPool);
		if (connectionFactory != null)
			connectionFactory.setMaxPool(maxPool);
	}

	public int getMinPool() {
		return connectionFactory.getMinPool();
	}

	public void setMinPool(int minPool) {
		this.minPool = Integer.valueOf(minPool);
		if (connectionFactory != null)
			connectionFactory.setMinPool(minPool);
	}

	private void log(Object msg) {
		String message = "[JDOManagedConnectionFactory] " + msg.toString();
		// The logger comes from the factory's context on first use; before that, messages go only
		// to logWriter, if one is set.
		if (logger == null) {
			if (connectionFactory != null) {
				logger = connectionFactory.getContext().getLogger();
				logger.log(Logger.jcaCategory, message);
			}
		} else
			logger.log(Logger.jcaCategory, message);
		if (logWriter != null) {
			logWriter.println(message);
		}
	}

	public String getMetadataFilename() {
		return metadataFilename;
	}

	/**
	 * Not forwarded; only createConnectionFactory copies it, when it builds the factory.
	 */
	public void setMetadataFilename(String string) {
		metadataFilename = string;
	}

}
