package jeus.lpq.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Replacement for the LPQ engine's configuration: the journal folder and the reconnect interval.
 * A value that is not a number makes the constructor throw.
 */
public class LPQConfig {
	public static final String STORE_BASE_DIR = "jeus.lpq.store.journal.store-base-dir";
	public static final String RECONNECT_TRY_INTERVAL = "jeus.lpq.reconnect-try-interval";

	private final File storeDir;
	private final long reconnectTryInterval;

	public LPQConfig() {
		this(new Properties());
	}

	/** Without a journal folder, a new temporary folder is used. */
	public LPQConfig(Properties properties) {
		reconnectTryInterval = Long.parseLong(properties.getProperty(RECONNECT_TRY_INTERVAL, "5000"));
		String dir = properties.getProperty(STORE_BASE_DIR);
		try {
			storeDir = dir != null ? new File(dir) : Files.createTempDirectory("lpq").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public File getStoreDir() {
		return storeDir;
	}

	public long getReconnectTryInterval() {
		return reconnectTryInterval;
	}
}
