package jeus.jms.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.JMSException;

import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.JMSSyncRequest;
import jeus.transport.TransportException;

/**
 * Stand-in for the host's entry to a JMS server inside this process (local mode). It holds the
 * server: named destinations, each the list of the message texts it accepted.
 */
public class JMSServerEntry {
	private static final AtomicLong entryIDs = new AtomicLong();

	private final Map<String, List<String>> destinations = new HashMap<String, List<String>>();
	private final Map<MessageContainer, JMSSyncRequest> requests = new IdentityHashMap<MessageContainer, JMSSyncRequest>();
	protected volatile long id = newID();

	public JMSServerEntry(String... destinationNames) {
		for (String name : destinationNames) {
			destinations.put(name, new ArrayList<String>());
		}
	}

	protected static long newID() {
		return entryIDs.incrementAndGet();
	}

	public long getId() {
		return id;
	}

	/** Returns the texts the destination holds, in the order it accepted them. */
	public synchronized List<String> getMessages(String destination) {
		List<String> messages = destinations.get(destination);
		return messages == null ? new ArrayList<String>() : new ArrayList<String>(messages);
	}

	public synchronized JMSSyncRequest registerRequest(MessageContainer message) {
		JMSSyncRequest request = new JMSSyncRequest();
		requests.put(message, request);
		return request;
	}

	/**
	 * Marks the message sent and stores it in its destination; a message with the request flag
	 * has its registered request answered, with an exception when the destination does not exist.
	 */
	public synchronized void sendData(MessageContainer message) throws TransportException {
		message.setSent(true);
		List<String> messages = destinations.get(message.getDestination());
		if (messages != null) {
			messages.add(((ClientMessage) message.getWritableMessage().getMessageContainer()).getText());
		}
		JMSSyncRequest request = requests.remove(message);
		if (message.isRequestFlag() && request != null) {
			request.setReply(new AdminMessage(messages != null ? null
					: new JMSException("Destination " + message.getDestination() + " does not exist.")));
		}
	}

	public Object waitSyncReply(JMSSyncRequest request, long timeout) throws JMSException {
		try {
			Object reply = request.waitReply(timeout);
			if (reply != null) {
				return reply;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw new JMSException("No reply within " + timeout + " ms");
	}

	public long getRequestBlockingTime() {
		return 5000L;
	}
}
