/*
 * Holds MQTT connection parameters, all as strings. Token, server address, user and password have
 * getters and setters, while keepAlive and statusTopic can only be set.
 */
package com.ixralin.bean;

/**
 * MQTT连接参数
 */
public class MQTTBean {
	private String token;
	private String serverAddr; // host:port
	private String user;
	private String pwd;
	/**
	 * Kept as text rather than a number, so any conversion happens wherever it is read.
	 */
	private String keepAlive;
	private String statusTopic;

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getServerAddr() { return serverAddr; }
	public void setServerAddr(String serverAddr) { this.serverAddr = serverAddr; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public void setKeepAlive(String keepAlive) { this.keepAlive = keepAlive; }
	public void setStatusTopic(String statusTopic) { this.statusTopic = statusTopic; }
}
