package jeus.jms.common.message.admin;

import javax.jms.JMSException;

/**
 * Stand-in for the server's reply to a request; its exception is null on success.
 */
public class AdminMessage {
	private final JMSException exception;

	public AdminMessage(JMSException exception) {
		this.exception = exception;
	}

	public JMSException getException() {
		return exception;
	}
}
