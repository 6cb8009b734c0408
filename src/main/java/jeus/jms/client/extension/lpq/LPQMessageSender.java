package jeus.jms.client.extension.lpq;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import jeus.jms.client.JMSRemoteServerEntry;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.facility.session.SessionMessageSender;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.log.JeusMessage_JMS;
import jeus.jms.common.util.log.JeusMessage_JMS_EX;
import jeus.transport.TransportException;
import jeus.util.logging.JeusLogger;

/**
 * LPQMessageSender is an extended {@link SessionMessageSender} that sends the
 * message through by {@link JMSLPQManager}
 *
 */
public class LPQMessageSender extends SessionMessageSender {
	private static final JeusLogger logger =
			(JeusLogger) JeusLogger.getLogger(LPQMessageSender.class);

	private JMSLPQManager jmslpqManager;

	/**
	 * let LPQMessageSender refers {@link JMSLPQManager} of {@link JeusSession}
	 * @param session
	 * @throws Throwable
	 */
	public LPQMessageSender(JeusSession session) throws Throwable {
		super(session);
		try {
			// A non-remote entry fails this cast and becomes UnsupportedOperationException, which
			// the factory catches.
			JMSRemoteServerEntry entry = (JMSRemoteServerEntry) session.getConnection().getEntry();
			jmslpqManager = JMSLPQManager.getJMSLPQManger(session, entry);
		} catch (ClassCastException e) {
			// do not allow local mode now
			throw new UnsupportedOperationException("LPQ service supports remote client only.");
		}
	}

	/**
	 * The session setting can only turn the flag on; a message already flagged stays flagged when
	 * LPQ is disabled on the session.
	 */
	private boolean checkLPQMessage(ClientMessage message) {
		if (session.isLPQEnable()) {
			message.setSendWithLPQ(true);
		}
		return message.isSentWithLPQ();
	}

	@Override
	public void send(ClientMessage message, boolean sync) throws JMSException {
		// LPQ is used only for sync or transacted sends of LPQ messages.
		//
		// also check jmslpqManager running;
		// it can be closed by cancelConnect()
		if ((!sync && !message.isTransacted()) || 
				!checkLPQMessage(message) || 
				!jmslpqManager.isRunning()) {
			// reject if client was disconnected
			if (!jmslpqManager.isConnected()) {
				// The direct path refuses to send while disconnected rather than calling
				// session.sendMessage.
				throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._2570, message,
						new TransportException("disconnected"));
			}

			// normal send routine
			if (logger.isLoggable(JeusMessage_JMS_EX._1002_LEVEL)) {
				logger.log(JeusMessage_JMS_EX._1002_LEVEL, JeusMessage_JMS_EX._1002, message, jmslpqManager);
			}
			session.sendMessage(message, sync);
		} else {
			try {
				if (logger.isLoggable(JeusMessage_JMS_EX._1001_LEVEL)) {
					logger.log(JeusMessage_JMS_EX._1001_LEVEL, JeusMessage_JMS_EX._1001, message, jmslpqManager);
				}

				// enqueue only when JMSLPQManager is running
				jmslpqManager.enqueueMessage(message, session);
				// PERSISTENT is set only after the enqueue succeeds.
				message.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
			} catch (Exception e) {
				// Every enqueue failure reaches the caller as a JMSException.
				throw JMSExceptionFactory.createJMSException(e);
			}
		}
	}

	public void close() {
		// remove related session mapping info
		try {
			// Unregistering the last session also stops the shared manager.
			jmslpqManager.unregisterSession(session);
		} catch (Throwable t) {
			// Errors are only logged, so close never throws.
			logger.fine("Failed to remove session [" + session.getFacilityID() + "]", t);
		}
	}

}
