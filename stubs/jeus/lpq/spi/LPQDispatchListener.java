package jeus.lpq.spi;

/**
 * Replacement for the LPQ engine's listener: hears how each queued message ended.
 */
public interface LPQDispatchListener<T> {
	void onComplete(T message);

	void onException(T message, Exception exception);

	void onFailure(T message, Throwable cause);
}
