package jeus.jms.common.util;

import java.text.MessageFormat;

import javax.jms.JMSException;

import jeus.util.ErrorMsgManager;

/**
 * Stand-in for the host's factory of {@link JMSException}s.
 */
public class JMSExceptionFactory {
	public static JMSException createJMSException(int id, Object param, Throwable cause) {
		JMSException e = new JMSException(MessageFormat.format(ErrorMsgManager.getMessage(id), param));
		e.initCause(cause);
		return e;
	}

	/** Returns a JMSException as it is and wraps anything else. */
	public static JMSException createJMSException(Exception e) {
		if (e instanceof JMSException) {
			return (JMSException) e;
		}
		JMSException jmsException = new JMSException(e.toString());
		jmsException.setLinkedException(e);
		jmsException.initCause(e);
		return jmsException;
	}
}
