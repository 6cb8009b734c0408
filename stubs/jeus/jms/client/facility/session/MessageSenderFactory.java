package jeus.jms.client.facility.session;

/**
 * Stand-in for the host's default factory of session senders.
 */
public class MessageSenderFactory {
	public SessionMessageSender createSessionMessageSender(JeusSession session) {
		return new SessionMessageSender(session);
	}
}
