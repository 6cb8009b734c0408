package jeus.jms.client.extension.lpq;

import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.facility.session.MessageSenderFactory;
import jeus.jms.client.facility.session.SessionMessageSender;
import jeus.jms.common.util.log.JeusMessage_JMS_EX;
import jeus.util.logging.JeusLogger;

/**
 * LPQMessageSenderFactory inherits {@link MessageSenderFactory} so that it allows
 * users to send messages by {@link JMSLPQManager} if needed. 
 *
 */
public class LPQMessageSenderFactory extends MessageSenderFactory {
	private static final JeusLogger logger =
			(JeusLogger) JeusLogger.getLogger(LPQMessageSenderFactory.class);

	@Override
	public SessionMessageSender createSessionMessageSender(JeusSession session) {
		try {
			// Any Throwable here, such as a local entry or an LPQ registration failure, makes the
			// session use the plain sender instead. It still sends, just without the LPQ.
			return new LPQMessageSender(session);
		} catch (Throwable throwable) {
			// LPQ sender unavailable; fall back to the plain sender
			if (logger.isLoggable(JeusMessage_JMS_EX._2001_LEVEL)) {
				logger.log(JeusMessage_JMS_EX._2001_LEVEL, JeusMessage_JMS_EX._2001, throwable);
			}
		}

		return new SessionMessageSender(session);
	}
}
