package jeus.jms.common.message;

/**
 * Stand-in for the host's base of messages; the ids are read from the meta header.
 */
public abstract class MessageContainer {
	protected final MetaHeader header;
	private volatile boolean sent;

	protected MessageContainer(MetaHeader header) {
		this.header = header;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public long getEntryID() {
		return header.entryID;
	}

	public int getConnectionID() {
		return header.connectionID;
	}

	public int getSessionID() {
		return header.sessionID;
	}

	public String getDestination() {
		return header.destination;
	}

	public boolean isRequestFlag() {
		return header.requestFlag;
	}

	public abstract IntermediateSendMessage getWritableMessage();
}
