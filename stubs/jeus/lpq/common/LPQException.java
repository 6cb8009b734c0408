package jeus.lpq.common;

/**
 * Replacement for the LPQ engine's failure.
 */
public class LPQException extends Exception {
	public LPQException(String message) {
		super(message);
	}

	public LPQException(String message, Throwable cause) {
		super(message, cause);
	}
}
