package jeus.jms.common.message;

/**
 * Stand-in for the host's client message: a text message with its meta header.
 */
public class ClientMessage extends MessageContainer {
	private final String text;
	private final boolean transacted;
	private boolean sendWithLPQ;
	private int deliveryMode;

	public ClientMessage(String destination, String text, boolean transacted) {
		this(new MetaHeader(destination), text, transacted);
	}

	public ClientMessage(MetaHeader header, String text, boolean transacted) {
		super(header);
		this.text = text;
		this.transacted = transacted;
	}

	public String getText() {
		return text;
	}

	public boolean isTransacted() {
		return transacted;
	}

	public void setSessionID(int sessionID) {
		header.sessionID = sessionID;
	}

	public void setConnectionID(int connectionID) {
		header.connectionID = connectionID;
	}

	public void setEntryID(long entryID) {
		header.entryID = entryID;
	}

	public void setBrokerID(int brokerID) {
		header.brokerID = brokerID;
	}

	public void setRequestFlag(boolean requestFlag) {
		header.requestFlag = requestFlag;
	}

	public void setSendWithLPQ(boolean sendWithLPQ) {
		this.sendWithLPQ = sendWithLPQ;
	}

	public boolean isSentWithLPQ() {
		return sendWithLPQ;
	}

	public int getJMSDeliveryMode() {
		return deliveryMode;
	}

	public void setJMSDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	@Override
	public IntermediateSendMessage getWritableMessage() {
		return new IntermediateSendMessage(this);
	}

	@Override
	public String toString() {
		return "ClientMessage{" + header.destination + ": " + text + "}";
	}
}
