package jeus.jms.common;

import java.io.File;

/**
 * Stand-in for the host's JMS properties: the system property {@value #LPQ_CONFIG_DIR} names the
 * folder that holds {@value #LPQ_CONFIGURATION_PATH}.
 */
public class JeusJMSProperties {
	public static final String LPQ_CONFIGURATION_PATH = "lpq.properties";
	public static final String LPQ_CONFIG_DIR = "jeus.jms.lpq.config.dir";

	public static boolean isLPQConfigFound() {
		return System.getProperty(LPQ_CONFIG_DIR) != null;
	}

	public static String getLpqConfigAbsolutePath() {
		return new File(System.getProperty(LPQ_CONFIG_DIR)).getAbsolutePath() + File.separator;
	}
}
