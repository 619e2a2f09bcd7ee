package com.hp.sw.bto.ast.security.lwsso.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of text.
 */
public class Base64 {

	private Base64(){}

	/**
	 * @return the standard Base64 text of the UTF-8 bytes of value
	 */
	public static String encode(String value)
	{
		return java.util.Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}
}
