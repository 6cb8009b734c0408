package jeus.jms.common.util.log;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage;

/**
 * Stand-in for the host's JMS module message texts: only the one this extension uses.
 */
public class JeusMessage_JMS extends JeusMessage {
	public static final String moduleName = "JMS";

	public static int _2570;
	public static final Level _2570_LEVEL = Level.INFO;
	public static final String _2570_MSG = "The message {0} cannot be sent while the connection to the server is lost.";

	static {
		ErrorMsgManager.init(JeusMessage_JMS.class);
	}
}
