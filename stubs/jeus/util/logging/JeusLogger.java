package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.ErrorMsgManager;

/**
 * Stand-in for the host's logger: a {@link Logger} that logs message texts by their ids.
 */
public class JeusLogger extends Logger {
	private JeusLogger(String name) {
		super(name, null);
	}

	public static synchronized JeusLogger getLogger(Class<?> type) {
		JeusLogger logger = new JeusLogger(type.getName());
		return LogManager.getLogManager().addLogger(logger) ? logger : (JeusLogger) Logger.getLogger(type.getName());
	}

	/**
	 * Logs the text of the id with {0}, {1}... filled from the params; a trailing Throwable is the
	 * record's thrown exception.
	 */
	public void log(Level level, int id, Object... params) {
		LogRecord record = new LogRecord(level, ErrorMsgManager.getMessage(id));
		record.setLoggerName(getName());
		record.setParameters(params);
		if (params.length > 0 && params[params.length - 1] instanceof Throwable) {
			record.setThrown((Throwable) params[params.length - 1]);
		}
		log(record);
	}

	public void fine(String message, Throwable thrown) {
		log(Level.FINE, message, thrown);
	}
}
