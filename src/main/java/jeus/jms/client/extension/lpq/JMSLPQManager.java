package jeus.jms.client.extension.lpq;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;

import jeus.io.buffer.Buffer;
import jeus.jms.LPQMessageListener;
import jeus.jms.client.EntryCancelConnectListener;
import jeus.jms.client.JMSRemoteServerEntry;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.message.ClientMessageFactory;
import jeus.jms.client.util.JMSApplicationPathManager;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.IntermediateSendMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.JMSSyncRequest;
import jeus.jms.common.util.log.JeusMessage_JMS_EX;
import jeus.lpq.common.LPQAgent;
import jeus.lpq.common.LPQConfig;
import jeus.lpq.common.LPQException;
import jeus.lpq.common.LPQManager;
import jeus.lpq.spi.LPQDispatchListener;
import jeus.lpq.spi.LPQDispatcher;
import jeus.lpq.spi.LPQSerializer;
import jeus.util.logging.JeusLogger;

/**
 * JMSLPQManager is a class that handle {@link javax.jms.Message}'s life-cycle
 * in cooperation with {@link LPQManager}.
 *
 * <P> Because messages are not sent to JMSServer directly, so users should
 * understand its difference of handling JMSException especially about
 * nontransacted session. 
 *
 * <P> JMSLPQManager obtains its {@link LPQConfig} from {@link JMSLPQConfigManager}
 * when it is started, and then handles messages until it is unregistered from {@link LPQManager}.
 */
public class JMSLPQManager implements LPQDispatcher<MessageContainer>, LPQDispatchListener<MessageContainer>,
		EntryCancelConnectListener {
	private static final JeusLogger logger =
			(JeusLogger) JeusLogger.getLogger(JMSLPQManager.class);

	// related entry
	private JMSRemoteServerEntry entry;

	// key of this manager, also used as the LPQ name
	private final String name;
	private LPQConfig config;
	private LPQAgent<MessageContainer> agent;

	/**
	 * Writes lock on the map itself; the dispatch callbacks read it without locking, which the
	 * concurrent map allows.
	 */
	private final ConcurrentHashMap<SessionKey, JeusSession> sessionMap = new ConcurrentHashMap<JMSLPQManager.SessionKey, JeusSession>();

	// maps every id the entry takes to the id it had when this manager started, which keys the
	// sessions; it will be updated at reconnection
	private final HashMap<Long, Long> updatedEntryIDs = new HashMap<Long, Long>();

	// one JMSLPQManager per application path and connected server address
	private static final ConcurrentHashMap<String, JMSLPQManager> managers = new ConcurrentHashMap<String, JMSLPQManager>();

	/**
	 * Returns {@link JMSLPQManager} which is responsible of giving session's queue.
	 * @param session target session to be enqueued
	 * @param entry {@link JMSRemoteServerEntry} that the session uses
	 * @return Returns {@link JMSLPQManager} from existed or create a new instance if not exists.
	 * @throws LPQException
	 */
	public static JMSLPQManager getJMSLPQManger(JeusSession session, JMSRemoteServerEntry entry) throws LPQException {
		JMSLPQManager manager = getJMSLPQManger(entry);
		manager.registerSession(session);
		return manager;
	}

	/**
	 * Returns {@link JMSLPQManager} from existed or create a new instance if not exists.
	 * @param entry
	 * @return Returns {@link JMSLPQManager} from existed or create a new instance if not exists.
	 * @throws LPQException
	 */
	public static JMSLPQManager getJMSLPQManger(JMSRemoteServerEntry entry) throws LPQException {
		// The key is the application path, ":" and the first active address. The entry must have
		// at least one active address, or get(0) throws.
		String key = JMSApplicationPathManager.getApplicationPath() + ":" + entry.getEntryContext().getActiveAddresses().get(0);
		// This first lookup is unlocked, which the concurrent map allows. Creation below rechecks
		// under the lock, so only one manager is started per key.
		JMSLPQManager manager = managers.get(key);
		if (manager != null) {
			return manager;
		}

		synchronized (managers) {
			if (!managers.containsKey(key)) {
				manager = new JMSLPQManager(key, entry);
				// start runs before put, so if it throws LPQException nothing is cached and the
				// next call tries again.
				manager.start();
				managers.put(key, manager);
				return manager;
			} else {
				return managers.get(key);
			}
		}
	}

	private JMSLPQManager(String name, JMSRemoteServerEntry entry) {
		this.entry = entry;
		this.name = name;
	}

	private void start() throws LPQException {
		// config is null when the file existed but failed to load; it is passed to register
		// unchanged.
		config = JMSLPQConfigManager.getJMSLPQConfig();
		// The agent is registered under the same key as the managers map, so unregister(name) and
		// isRegistered(name) refer to this manager.
		agent = LPQManager.getInstance().register(name, config, this, new JMSLPQSerializer());
		agent.setProcessCompleteListener(this);
		entry.setEntryCancelConnectListener(this);

		// SessionKey resolves entry ids through this map
		updatedEntryIDs.put(entry.getId(), entry.getId());
	}

	private void registerSession(JeusSession session) {
		synchronized (sessionMap) {
			// An equal key replaces the earlier entry, so registering on every enqueue keeps one
			// entry per session.
			sessionMap.put(new SessionKey(session), session);
		}
		
		if (logger.isLoggable(JeusMessage_JMS_EX._9_LEVEL)) {
			logger.log(JeusMessage_JMS_EX._9_LEVEL, JeusMessage_JMS_EX._9, session, this);
		}
	}

	/**
	 * Unregisters {@link JeusSession} from JMSLPQManger
	 * @param session target session to be unregistered
	 */
	public void unregisterSession(JeusSession session) {
		// Building the key reads updatedEntryIDs, so the session's entry id must already be
		// mapped.
		SessionKey sessionKey = new SessionKey(session);
		synchronized (sessionMap) {
			if (sessionMap.containsKey(sessionKey)) {
				session = sessionMap.remove(sessionKey);

				// Removing the last session stops the LPQ and drops this manager; a later lookup
				// starts a new one under the same key.
				if (sessionMap.isEmpty()) {
					unregisterLPQ();
				}
			}
		}
		
		if (logger.isLoggable(JeusMessage_JMS_EX._10_LEVEL)) {
			logger.log(JeusMessage_JMS_EX._10_LEVEL, JeusMessage_JMS_EX._10, session, this);
		}
	}

	/* unregister this instance from LPQManager */
	private void unregisterLPQ() {
		if (logger.isLoggable(JeusMessage_JMS_EX._8_LEVEL)) {
			logger.log(JeusMessage_JMS_EX._8_LEVEL, JeusMessage_JMS_EX._8, this);
		}

		// Holding the managers lock keeps removal from interleaving with creation. A failed
		// unregister is ignored, so the removal always happens.
		synchronized (managers) {
			try {
				LPQManager.getInstance().unregister(name);
			} catch (LPQException ignore) {
			}
			managers.remove(name);
		}
	}

	public boolean isRunning() {
		// This becomes false after unregisterLPQ, and LPQMessageSender then sends directly.
		return LPQManager.getInstance().isRegistered(name);
	}

	/**
	 * Sends message to JMSServer and waits until the response comes back
	 * 
	 * @throws Exception
	 *             the exception returned from JMSServer or raised while sending
	 */
	@Override
	public void dispatch(MessageContainer message) throws Exception {
		// Messages already marked as sent are skipped, not resent.
		if (message.isSent()) {
			return;
		}

		try {
			// The request is registered before sending, so the reply cannot arrive before it can
			// be matched.
			JMSSyncRequest request = entry.registerRequest(message);
			entry.sendData(message);

			AdminMessage reply = (AdminMessage) entry.waitSyncReply(request, entry.getRequestBlockingTime());

			JMSException e = reply.getException();
			if (e != null) {
				throw e;
			}
		} catch (Exception e) {
			// Any failure, including a JMSException from the server reply, clears the sent flag so
			// a later dispatch is not skipped by the isSent check.
			message.setSent(false);
			throw e;
		}
	}

	/**
	 * Checks {@link JMSRemoteServerEntry} connected.
	 * @return entry connected or not
	 */
	public boolean isConnected() {
		return entry.isTransportConnected();
	}

	/**
	 * When the entry was disconnected, reconnects it to the same server that the entry connected.
	 * @return entry reconnected or not
	 * @throws Exception
	 */
	public boolean reconnect() throws Exception {
		try {
			long previousID = entry.getId();
			// The same reconnect interval is passed for both arguments.
			entry.reconnect(config.getReconnectTryInterval(), config.getReconnectTryInterval());
			long updatedID = entry.getId();

			// The new id is mapped to what the previous id resolves to, so keys built from messages
			// carrying any id the entry took resolve to the stored key. An id of -1 is not recorded.
			if (previousID != updatedID && updatedID != -1L) {
				updatedEntryIDs.put(updatedID, updatedEntryIDs.get(previousID));
			}
			return !entry.isClosed() && entry.isTransportConnected();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_JMS_EX._11_LEVEL)) {
				logger.log(JeusMessage_JMS_EX._11_LEVEL, JeusMessage_JMS_EX._11, this, e);
			}
			throw e;
		}
	}

	/**
	 * This method will be called when target {@link MessageContainer} was successfully
	 * sent to JMSServer through entry.dispatch().
	 */
	@Override
	public void onComplete(MessageContainer message) {
		// These casts assume the LPQ only holds IntermediateSendMessage wrapping a ClientMessage,
		// as built by enqueueMessage and deserialize.
		IntermediateSendMessage intermediateMessage = (IntermediateSendMessage) message;
		ClientMessage clientMessage = (ClientMessage) intermediateMessage
				.getMessageContainer();

		JeusSession session = sessionMap.get(new SessionKey(message.getEntryID(), message.getConnectionID(), message
				.getSessionID()));
		// With no matching session or listener, the outcome is dropped.
		if (session != null) {
			LPQMessageListener listener = session.getLPQMessageListener();
			if (listener != null) {
				listener.onComplete(clientMessage);
			}
		}
	}

	/* passes the exception to the session's LPQMessageListener */
	@Override
	public void onException(MessageContainer message, Exception e) {
		IntermediateSendMessage intermediateMessage = (IntermediateSendMessage) message;
		ClientMessage clientMessage = (ClientMessage) intermediateMessage
				.getMessageContainer();

		JeusSession session = sessionMap.get(new SessionKey(message.getEntryID(), message.getConnectionID(), message
				.getSessionID()));
		if (session != null) {
			LPQMessageListener listener = session.getLPQMessageListener();
			if (listener != null) {
				listener.onException(clientMessage, e);
			}
		}
	}

	/* passes the failure to the session's LPQMessageListener */
	@Override
	public void onFailure(MessageContainer message, Throwable cause) {
		IntermediateSendMessage intermediateMessage = (IntermediateSendMessage) message;
		ClientMessage clientMessage = (ClientMessage) intermediateMessage
				.getMessageContainer();

		JeusSession session = sessionMap.get(new SessionKey(message.getEntryID(), message.getConnectionID(), message
				.getSessionID()));
		if (session != null) {
			LPQMessageListener listener = session.getLPQMessageListener();
			if (listener != null) {
				listener.onFailure(clientMessage, cause);
			}
		}
	}

	/**
	 * enqueue the given message into LPQ
	 * 
	 * @param message target message to enqueue
	 * @param session related session
	 * @throws Exception failed to enqueue
	 */
	public void enqueueMessage(ClientMessage message, JeusSession session) throws Exception {
		registerSession(session);

		JeusConnection connection = (JeusConnection) session.getConnection();

		message.setSessionID(session.getFacilityID());
		message.setConnectionID(connection.getConnectionID());
		// This is the entry id at enqueue time; after a reconnect it differs from the current one,
		// which is why updatedEntryIDs exists.
		message.setEntryID(entry.getId());
		message.setBrokerID(entry.getBrokerID());
		// the message enqueued into LPQ should have the responseID
		message.setRequestFlag(true);

		IntermediateSendMessage sendMessage = entry.getWritableMessage(message);

		// Sending happens later through dispatch; this returns once the message is queued.
		agent.enqueue(sendMessage);
	}

	/**
	 * Unregisters itself from the LPQEngine when the entry was closed, 
	 * because it can't be reusable in that case 
	 * @see jeus.jms.client.EntryCancelConnectListener#onCancelConnect()
	 */
	public void onCancelConnect() {
		// unregistered from LPQEngine. this manager is not reusable
		unregisterLPQ();
	}

	@Override
	public String toString() {
		return "JMSLPQManager{key=" + name + "}[registered session count: "
			+ sessionMap.size() + "]";
	}

	private class JMSLPQSerializer implements LPQSerializer<MessageContainer> {
		@Override
		public void serialize(MessageContainer message, DataOutput out) throws IOException {
			IntermediateSendMessage msg = message.getWritableMessage();

			// Only the second buffer is copied. Reading from a duplicate leaves the original
			// position untouched, and only the duplicate is freed.
			Buffer[] buffers = msg.getWritablePacket(false, true);
			byte[] packet = new byte[buffers[1].remaining()];
			Buffer buf = buffers[1].duplicate();
			buf.get(packet);
			buf.free();

			// The meta header is written before the body; deserialize reads them back in this
			// order.
			msg.getMetaHeader().writeExternal(out);
			out.write(packet);

			if (logger.isLoggable(JeusMessage_JMS_EX._6_LEVEL)) {
				logger.log(JeusMessage_JMS_EX._6_LEVEL, JeusMessage_JMS_EX._6, message, packet);
			}
		}

		@Override
		public MessageContainer deserialize(DataInput in) throws IOException {

			MetaHeader metaHeader = new MetaHeader(in);
			ClientMessage message = ClientMessageFactory.createUserMessage(metaHeader, in);

			if (logger.isLoggable(JeusMessage_JMS_EX._7_LEVEL)) {
				logger.log(JeusMessage_JMS_EX._7_LEVEL, JeusMessage_JMS_EX._7, message, in);
			}

			// The writable form is returned so dispatch and the callbacks receive the same type as
			// enqueueMessage queues.
			return message.getWritableMessage();
		}
	}


	private class SessionKey {
		int sessionID;
		int connectionID;
		long entryID;

		public SessionKey(JeusSession session) {
			this.sessionID = session.getFacilityID();
			this.connectionID = session.getConnection().getFacilityID();
			// The entry id must be in updatedEntryIDs; an unknown id makes the Long unboxing throw
			// NullPointerException.
			this.entryID = updatedEntryIDs.get(session.getConnection().getEntry().getId());
		}

		public SessionKey(long entryID, int connectionID, int sessionID) {
			// get the previous entryID mapped to the received entryID
			this.entryID = updatedEntryIDs.get(entryID);
			this.connectionID = connectionID;
			this.sessionID = sessionID;
		}

		@Override
		public boolean equals(Object obj) {
			return obj != null && obj instanceof SessionKey && 
				this.entryID == ((SessionKey) obj).entryID &&
				this.connectionID == ((SessionKey) obj).connectionID &&
				this.sessionID == ((SessionKey) obj).sessionID;
		}

		@Override
		public int hashCode() {
			// The hash uses only the fields equals compares. Example: entryID 0x10002 gives 1|2 =
			// 3, connectionID 1 gives 16 and sessionID 1 gives 4, so the hash is 23.
			return (int) ((this.entryID >> 16 | this.entryID & 0xFFFF) | 
					(this.connectionID << 4) | (this.sessionID << 2));
		}
	}

}
