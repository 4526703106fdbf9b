package com.belrolia;

import java.io.Serializable;

/**
 * Settings kept in config.dat by arcTools._saveArcData/_getArcData.
 */
public class arcData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String server;
	private String port;
	public String username;
	private String password;
	private boolean save;
	public int bar;

	public String getServer() { return server; }
	public void setServer(String server) { this.server = server; }
	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public boolean isSave() { return save; }
	public void setSave(boolean save) { this.save = save; }
	public void setBar(int bar) { this.bar = bar; }
}
