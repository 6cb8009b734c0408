package jeus.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's message registry: numbers the _N fields of a message class and keeps
 * their texts, prefixed with the module name and N, under those numbers.
 */
public class ErrorMsgManager {
	private static final Map<Integer, String> texts = new HashMap<Integer, String>();
	private static int nextID = 1;

	public static synchronized void init(Class<?> messageClass) {
		try {
			Object module = messageClass.getField("moduleName").get(null);
			for (Field field : messageClass.getFields()) {
				if (field.getName().matches("_\\d+")) {
					field.setInt(null, nextID);
					texts.put(nextID++, "[" + module + "-" + field.getName().substring(1) + "] "
							+ messageClass.getField(field.getName() + "_MSG").get(null));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized String getMessage(int id) {
		return texts.get(id);
	}
}
