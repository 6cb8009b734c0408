package jeus.jms.client.extension.lpq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Properties;

import jeus.jms.client.util.JMSApplicationPathManager;
import jeus.jms.common.JeusJMSProperties;
import jeus.jms.common.util.log.JeusMessage_JMS_EX;
import jeus.lpq.common.LPQConfig;
import jeus.util.logging.JeusLogger;

/**
 * JMSLPQConfigManager loads LPQ configuration and generate {@link LPQConfig} object.
 */
public class JMSLPQConfigManager {
	private static final JeusLogger logger = 
			(JeusLogger) JeusLogger.getLogger(JMSLPQConfigManager.class);

	/**
	 * Creates a {@link LPQConfig} from the LPQ configuration file.
	 * @return LPQConfig object, a default one if no configuration file location is found,
	 *         or null if the file does not exist or cannot be loaded
	 */
	public static LPQConfig getJMSLPQConfig() {
		// use the configured location if there is one, otherwise look up an existing file path
		try {
			if (JeusJMSProperties.isLPQConfigFound()) {
				return loadLPQConfig(JeusJMSProperties.getLpqConfigAbsolutePath());
			} else {
				return loadLPQConfig(JMSApplicationPathManager.getExistFilePath(JeusJMSProperties.LPQ_CONFIGURATION_PATH));
			}
		} catch (FileNotFoundException e) {
			// Only the path lookups can throw this checked exception, since loadLPQConfig catches
			// everything itself. A missing location gives a default config, while an unreadable
			// file gives null.
			return new LPQConfig();
		}
	}

	private static LPQConfig loadLPQConfig(String path) {
		// The path is joined by plain concatenation, so it must already end with whatever
		// separator the file name needs.
		String filePath = path + JeusJMSProperties.LPQ_CONFIGURATION_PATH;
		File file = new File(filePath);
		if (file.exists()) {
			try {
				if (logger.isLoggable(JeusMessage_JMS_EX._4_LEVEL)) {
					logger.log(JeusMessage_JMS_EX._4_LEVEL, JeusMessage_JMS_EX._4, filePath);
				}
				Properties config = new Properties();
				// try-with-resources closes the stream even when load fails.
				try (FileInputStream in = new FileInputStream(filePath)) {
					config.load(in);
				}

				// in store mode "1" without a journal base dir, store under the config path
				if (config.getProperty("jeus.lpq.store.journal.store-base-dir") == null
							&& config.getProperty("jeus.lpq.store.store-mode", "1").equals("1"))
					config.setProperty("jeus.lpq.store.journal.store-base-dir", path + config.getProperty("jeus.lpq.name"));

				return new LPQConfig(config);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_JMS_EX._5_LEVEL)) {
					logger.log(JeusMessage_JMS_EX._5_LEVEL, JeusMessage_JMS_EX._5, filePath, t);
				}
			}
		}
		return null;
	}

}
