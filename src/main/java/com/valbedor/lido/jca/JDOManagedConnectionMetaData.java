package com.valbedor.lido.jca;

import com.valbedor.lido.Version;
import com.valbedor.lido.internal.trace.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * Fixed metadata: product name and version come from Version. Max connections is always 5 and the
 * user name always "guest", whatever the connection.
 */
public class JDOManagedConnectionMetaData implements ManagedConnectionMetaData {

	private Logger logger;
	
	private int maxConnections = 5;
	private String userName = "guest";
	
	public JDOManagedConnectionMetaData() {
		logger = Logger.getInstance();
	}

	public String getEISProductName() throws ResourceException {
		return Version.getName();
	}

	public String getEISProductVersion() throws ResourceException {
		return Version.getVersion();
	}

	public int getMaxConnections() throws ResourceException {
		logger.log(Logger.jcaCategory, "getMaxConnections");
		return maxConnections;
	}

	public String getUserName() throws ResourceException {
		logger.log(Logger.jcaCategory, "getUserName");
		return userName;
	}
	
}
