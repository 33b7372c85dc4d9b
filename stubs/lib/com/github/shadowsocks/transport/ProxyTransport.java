/*
 * Stand-in for com.github.shadowsocks.transport.ProxyTransport (the first generation's channel
 * to its signalling server, not to be had): the type the session is passed to attempts as.
 */
package com.github.shadowsocks.transport;

public interface ProxyTransport {
}
