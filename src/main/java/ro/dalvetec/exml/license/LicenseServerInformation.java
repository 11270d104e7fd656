package ro.dalvetec.exml.license;

import ro.dalvetec.util.Equaler;

/**
 * Data about the license server.
 */
public class LicenseServerInformation {
	
	/**
	 * License server type. 
	 */
	public enum LicenseServerType { NO_SERVER, STANDALONE_SERVER, HTTP_SERVER }
	
	/**
	 * The constructor always overwrites this default and stores whatever type it is given, null
	 * included.
	 */
	private LicenseServerType serverType = LicenseServerType.NO_SERVER;
	private String host;
	/**
	 * Only read for STANDALONE_SERVER in toString; NO_SERVER_INFO uses -1 here.
	 */
	private int port;
	private String servletURL;
	private String servletUserName;
	private String servletPassword;
	/**
	 * Default license server representing no server at all.
	 */
	public static LicenseServerInformation NO_SERVER_INFO = new LicenseServerInformation(LicenseServerType.NO_SERVER, null, -1, null, null, null);

	/**
	 * @param serverType License server type. 
	 */
	public LicenseServerInformation(LicenseServerType serverType, String host,
			int port, String servletURL, String servletUserName,
			String servletPassword) {
		super();
		this.serverType = serverType;
		this.host = host;
		this.port = port;
		this.servletURL = servletURL;
		this.servletUserName = servletUserName;
		this.servletPassword = servletPassword;
	}

	/**
	 * Get the server type.
	 * 
	 * @return The server type.
	 */
	public LicenseServerType getServerType() {
		return serverType;
	}

	public void setServerType(LicenseServerType serverType) {
		this.serverType = serverType;
	}

	/**
	 * Get the host name or IP address.
	 * 
	 * @return The host name or IP address.
	 */
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Get the port.
	 * 
	 * @return The port.
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Get the servlet URL.
	 * 
	 * @return The servlet URL.
	 */
	public String getServletURL() {
		return servletURL;
	}

	public void setServletURL(String servletURL) {
		this.servletURL = servletURL;
	}

	/**
	 * Get the servlet username.
	 * 
	 * @return The servlet username.
	 */
	public String getServletUserName() {
		return servletUserName;
	}

	public void setServletUserName(String servletUserName) {
		this.servletUserName = servletUserName;
	}
	
	/**
	 * Get the servlet password.
	 * 
	 * @return The servlet password.
	 */
	public String getServletPassword() {
		return servletPassword;
	}

	public void setServletPassword(String servletPassword) {
		this.servletPassword = servletPassword;
	}

	@Override
	public boolean equals(Object obj) {
		// Instances are equal only when type, port and all four strings match, password included.
		boolean equals = false;
		if(obj instanceof LicenseServerInformation){
			LicenseServerInformation licenseServerInformation = (LicenseServerInformation)obj;
			equals = serverType == licenseServerInformation.serverType
					&& Equaler.verifyEquals(host, licenseServerInformation.host)
					&& port == licenseServerInformation.port
					&& Equaler.verifyEquals(servletURL, licenseServerInformation.servletURL)
					&& Equaler.verifyEquals(servletUserName, licenseServerInformation.servletUserName)
					&& Equaler.verifyEquals(servletPassword, licenseServerInformation.servletPassword);
		}
		return equals;
	}

	@Override
	public String toString() {

		// NO_SERVER gives an empty string, and the password is never part of the text, so it can
		// be shown to the user.
		StringBuilder infoMessage = new StringBuilder();
		if(serverType == LicenseServerType.STANDALONE_SERVER){
			infoMessage.append("Host: ").append(host).append(" ");
			infoMessage.append("Port: ").append(port);
		} else if(serverType == LicenseServerType.HTTP_SERVER) {
			infoMessage.append("URL: ").append(servletURL).append(" ");
			infoMessage.append("User: ").append(servletUserName);
		}

		return infoMessage.toString();
	}
}
