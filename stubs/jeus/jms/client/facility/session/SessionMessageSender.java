package jeus.jms.client.facility.session;

import javax.jms.JMSException;

import jeus.jms.common.message.ClientMessage;

/**
 * Stand-in for the host's plain sender: sends each message directly through its session.
 */
public class SessionMessageSender {
	protected final JeusSession session;

	public SessionMessageSender(JeusSession session) {
		this.session = session;
	}

	public void send(ClientMessage message, boolean sync) throws JMSException {
		session.sendMessage(message, sync);
	}

	/** The plain sender holds nothing to release. */
	public void close() {
	}
}
