package jeus.jms.client.facility.connection;

import jeus.jms.client.JMSServerEntry;

/**
 * Stand-in for the host's connection: its id given by the host, and its entry to the server.
 */
public class JeusConnection {
	private final int facilityID;
	private final JMSServerEntry entry;

	public JeusConnection(int facilityID, JMSServerEntry entry) {
		this.facilityID = facilityID;
		this.entry = entry;
	}

	public int getConnectionID() {
		return facilityID;
	}

	public int getFacilityID() {
		return facilityID;
	}

	public JMSServerEntry getEntry() {
		return entry;
	}
}
