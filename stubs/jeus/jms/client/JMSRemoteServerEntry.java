package jeus.jms.client;

import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.IntermediateSendMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.transport.TransportException;

/**
 * Stand-in for the host's entry to a remote JMS server: a transport to the server at an address,
 * dropped when the server becomes unavailable and made again by {@link #reconnect(long, long)}.
 */
public class JMSRemoteServerEntry extends JMSServerEntry {
	private final EntryContext context;
	private volatile boolean serverAvailable = true;
	private volatile boolean connected = true;
	private volatile boolean closed;
	private EntryCancelConnectListener cancelConnectListener;

	public JMSRemoteServerEntry(String address, String... destinationNames) {
		super(destinationNames);
		context = new EntryContext(address);
	}

	public EntryContext getEntryContext() {
		return context;
	}

	public void setEntryCancelConnectListener(EntryCancelConnectListener listener) {
		cancelConnectListener = listener;
	}

	public int getBrokerID() {
		return context.getActiveAddresses().get(0).hashCode();
	}

	public IntermediateSendMessage getWritableMessage(ClientMessage message) {
		return message.getWritableMessage();
	}

	public boolean isTransportConnected() {
		return connected;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Switches the server on or off; off drops the transport. */
	public void setServerAvailable(boolean available) {
		serverAvailable = available;
		if (!available) {
			connected = false;
		}
	}

	@Override
	public void sendData(MessageContainer message) throws TransportException {
		if (!connected) {
			throw new TransportException("The transport to " + context.getActiveAddresses() + " is down.");
		}
		super.sendData(message);
	}

	/**
	 * Tries every interval until the time is up; connects with a new id once the server is
	 * available.
	 */
	public void reconnect(long interval, long timeout) throws Exception {
		long deadline = System.currentTimeMillis() + timeout;
		while (!serverAvailable && !closed && System.currentTimeMillis() < deadline) {
			Thread.sleep(interval);
		}
		if (closed || !serverAvailable) {
			throw new TransportException("Failed to reconnect to " + context.getActiveAddresses() + ".");
		}
		id = newID();
		connected = true;
	}

	public void close() {
		closed = true;
		connected = false;
		if (cancelConnectListener != null) {
			cancelConnectListener.onCancelConnect();
		}
	}
}
