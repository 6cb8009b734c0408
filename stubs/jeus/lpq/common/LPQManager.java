package jeus.lpq.common;

import java.util.HashMap;
import java.util.Map;

import jeus.lpq.spi.LPQDispatcher;
import jeus.lpq.spi.LPQSerializer;

/**
 * Replacement for the LPQ engine's registry: one {@link LPQAgent} per name.
 */
public class LPQManager {
	private static final LPQManager instance = new LPQManager();

	private final Map<String, LPQAgent<?>> agents = new HashMap<String, LPQAgent<?>>();

	public static LPQManager getInstance() {
		return instance;
	}

	public synchronized <T> LPQAgent<T> register(String name, LPQConfig config, LPQDispatcher<T> dispatcher,
			LPQSerializer<T> serializer) throws LPQException {
		if (config == null) {
			throw new LPQException("LPQ " + name + " has no configuration.");
		}
		if (agents.containsKey(name)) {
			throw new LPQException("LPQ " + name + " is already registered.");
		}
		LPQAgent<T> agent = new LPQAgent<T>(name, config, dispatcher, serializer);
		agents.put(name, agent);
		return agent;
	}

	/** Stops the agent; the journal files it did not forward stay for the next start. */
	public synchronized void unregister(String name) throws LPQException {
		LPQAgent<?> agent = agents.remove(name);
		if (agent == null) {
			throw new LPQException("LPQ " + name + " is not registered.");
		}
		agent.stop();
	}

	public synchronized boolean isRegistered(String name) {
		return agents.containsKey(name);
	}
}
