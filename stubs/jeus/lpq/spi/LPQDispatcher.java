package jeus.lpq.spi;

/**
 * Replacement for the LPQ engine's dispatcher: forwards a queued message to its destination.
 */
public interface LPQDispatcher<T> {
	void dispatch(T message) throws Exception;

	boolean isConnected();

	boolean reconnect() throws Exception;
}
