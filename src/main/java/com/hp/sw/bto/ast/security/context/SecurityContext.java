package com.hp.sw.bto.ast.security.context;

/**
 * The credentials that a client attaches to its requests.
 */
public class SecurityContext {

	private final String userName;
	private final String password;

	public SecurityContext(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}
}
