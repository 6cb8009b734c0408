package jeus.jms.client;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host's entry context: the addresses of an entry.
 */
public class EntryContext {
	private final List<String> addresses;

	public EntryContext(String... addresses) {
		this.addresses = Arrays.asList(addresses);
	}

	public List<String> getActiveAddresses() {
		return addresses;
	}
}
