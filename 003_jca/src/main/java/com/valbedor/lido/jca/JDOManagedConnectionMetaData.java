package com.valbedor.lido.jca;

import com.valbedor.lido.Version;
import com.valbedor.lido.internal.f.d;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * Fixed metadata: product name and version come from Version. Max connections is always 5 and the
 * user name always "guest", whatever the connection.
 */
public class JDOManagedConnectionMetaData implements ManagedConnectionMetaData {

	private d logger;
	
	private int maxConnections = 5;
	private String userName = "guest";
	
	public JDOManagedConnectionMetaData() {
		logger = d.a();
	}

	public String getEISProductName() throws ResourceException {
		return Version.int_();
	}

	public String getEISProductVersion() throws ResourceException {
		return Version.do_();
	}

	public int getMaxConnections() throws ResourceException {
		logger.a(d.void_, "getMaxConnections");
		return maxConnections;
	}

	public String getUserName() throws ResourceException {
		logger.a(d.void_, "getUserName");
		return userName;
	}
	
}
