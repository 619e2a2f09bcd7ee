package com.hp.sw.bto.ast.security.lwsso.ws.handlers.helpers;

import com.hp.sw.bto.ast.security.context.SecurityContext;

import org.apache.wink.client.Resource;

/**
 * This class is a helper class that enables interaction with the Wink secured web services
 */
public class WinkClientHelper {

	private WinkClientHelper(){}
	
	public static Resource addSecurityContextToResource(SecurityContext securityContext, Resource resource)
	{
		// Returns what attribute returns so calls can chain; the key string matches the one the
		// REST helper uses.
		return resource.attribute("sharedSecurity.SecurityContext",securityContext);
	}
}
