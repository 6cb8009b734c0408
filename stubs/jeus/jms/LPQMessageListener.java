package jeus.jms;

import jeus.jms.common.message.ClientMessage;

/**
 * Stand-in for the host's user callback: how each message sent through the LPQ ended.
 */
public interface LPQMessageListener {
	void onComplete(ClientMessage message);

	void onException(ClientMessage message, Exception exception);

	void onFailure(ClientMessage message, Throwable cause);
}
