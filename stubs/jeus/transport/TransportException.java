package jeus.transport;

/**
 * Stand-in for the host's transport failure.
 */
public class TransportException extends Exception {
	public TransportException(String message) {
		super(message);
	}
}
