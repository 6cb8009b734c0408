package jeus.jms.client.facility.session;

import javax.jms.JMSException;

import jeus.jms.LPQMessageListener;
import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.JMSSyncRequest;

/**
 * Stand-in for the host's session: its id, its connection, its LPQ settings and the direct send.
 */
public class JeusSession {
	private final int facilityID;
	private final JeusConnection connection;
	private boolean lpqEnable;
	private LPQMessageListener lpqMessageListener;

	public JeusSession(int facilityID, JeusConnection connection) {
		this.facilityID = facilityID;
		this.connection = connection;
	}

	public int getFacilityID() {
		return facilityID;
	}

	public JeusConnection getConnection() {
		return connection;
	}

	public boolean isLPQEnable() {
		return lpqEnable;
	}

	public void setLPQEnable(boolean lpqEnable) {
		this.lpqEnable = lpqEnable;
	}

	public LPQMessageListener getLPQMessageListener() {
		return lpqMessageListener;
	}

	public void setLPQMessageListener(LPQMessageListener listener) {
		lpqMessageListener = listener;
	}

	/**
	 * Sends the message to its connection's entry; a sync send waits for the server's reply and
	 * throws its exception.
	 */
	public void sendMessage(ClientMessage message, boolean sync) throws JMSException {
		JMSServerEntry entry = connection.getEntry();
		message.setSessionID(facilityID);
		message.setConnectionID(connection.getConnectionID());
		message.setEntryID(entry.getId());
		message.setRequestFlag(sync);
		try {
			JMSSyncRequest request = sync ? entry.registerRequest(message) : null;
			entry.sendData(message);
			if (sync) {
				JMSException e = ((AdminMessage) entry.waitSyncReply(request, entry.getRequestBlockingTime())).getException();
				if (e != null) {
					throw e;
				}
			}
		} catch (Exception e) {
			throw JMSExceptionFactory.createJMSException(e);
		}
	}
}
