package com.hp.sw.bto.ast.generichandlers;

import java.net.URL;

/**
 * A message context of a REST client request, whose headers, cookies and URL a handler can change.
 */
public interface RestClientMessageContext extends MessageContext {

    void setHeader(String header, String value);

    void addCookie(String cookieName, String cookieValue);

    EngineType getEngineType();

    URL getUrl();

    void setUrl(URL url);
}
