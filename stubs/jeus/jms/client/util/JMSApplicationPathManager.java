package jeus.jms.client.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the host's application path lookup: the application's folder is the working
 * directory.
 */
public class JMSApplicationPathManager {
	public static String getApplicationPath() {
		return System.getProperty("user.dir") + File.separator;
	}

	/** Returns the application's folder when it holds the named file. */
	public static String getExistFilePath(String name) throws FileNotFoundException {
		String path = getApplicationPath();
		if (!new File(path + name).exists()) {
			throw new FileNotFoundException(path + name);
		}
		return path;
	}
}
