/*
 * Checks the senders made by LPQMessageSenderFactory against remote and local entries. Each test
 * builds sessions through sender(), whose listener turns every callback into a text in events, so
 * a test reads outcomes in arrival order with nextEvent. setUp writes a config with a reconnect
 * interval of 50 into a fresh temporary folder and points the config system property at it, so the
 * journal folder is that folder's "journal" subfolder. tearDown closes every sender made and
 * clears the property.
 */
package jeus.jms.client.extension.lpq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.jms.LPQMessageListener;
import jeus.jms.client.JMSRemoteServerEntry;
import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.facility.session.SessionMessageSender;
import jeus.jms.common.JeusJMSProperties;
import jeus.jms.common.message.ClientMessage;
import jeus.lpq.common.LPQConfig;

/**
 * Sends through the senders that {@link LPQMessageSenderFactory} makes for stand-in sessions.
 */
public class LPQMessageSenderTest {
	/**
	 * Static, so each test in a run gets the next address: 9000, then 9001, and so on.
	 * journalLeftByAStoppedLPQIsForwardedFirst reuses an address on purpose to pick up what a
	 * stopped LPQ left behind.
	 */
	private static int port = 9000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Callbacks can arrive on the LPQ's forwarding thread, so they are queued here and read with a
	 * timeout rather than checked right after send.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final List<SessionMessageSender> senders = new ArrayList<SessionMessageSender>();
	private JMSRemoteServerEntry entry;
	private File configDir;

	@Before
	public void setUp() throws IOException {
		configDir = folder.newFolder();
		writeConfig(configDir, "50");
		// Must be set before sender() runs, because the factory reads the config when it makes a
		// sender; a config rewritten later only affects senders made afterwards.
		System.setProperty(JeusJMSProperties.LPQ_CONFIG_DIR, configDir.getPath());
		entry = new JMSRemoteServerEntry("localhost:" + port++, "orders");
	}

	@After
	public void tearDown() {
		for (SessionMessageSender sender : senders) {
			sender.close();
		}
		System.clearProperty(JeusJMSProperties.LPQ_CONFIG_DIR);
	}

	private static void writeConfig(File dir, String interval) throws IOException {
		// The file is always named by LPQ_CONFIGURATION_PATH, so a second call overwrites the
		// first config in the same folder.
		try (FileWriter out = new FileWriter(new File(dir, JeusJMSProperties.LPQ_CONFIGURATION_PATH))) {
			// A non-numeric interval such as "soon" makes the config unreadable, and the factory
			// then falls back to the plain sender.
			out.write("jeus.lpq.name=journal\njeus.lpq.reconnect-try-interval=" + interval + "\n");
		}
	}

	private SessionMessageSender sender(JMSServerEntry serverEntry, boolean lpqEnable) {
		// Session ids are 1, 2, … in creation order within a test, while the connection id is
		// always 1.
		JeusSession session = new JeusSession(senders.size() + 1, new JeusConnection(1, serverEntry));
		session.setLPQEnable(lpqEnable);
		session.setLPQMessageListener(new LPQMessageListener() {
			public void onComplete(ClientMessage message) {
				events.add("onComplete " + message.getText());
			}

			public void onException(ClientMessage message, Exception exception) {
				events.add("onException " + message.getText());
			}

			public void onFailure(ClientMessage message, Throwable cause) {
				events.add("onFailure " + message.getText());
			}
		});
		// The factory can return either the plain SessionMessageSender or an LPQMessageSender, so
		// callers rely only on send and close.
		SessionMessageSender sender = new LPQMessageSenderFactory().createSessionMessageSender(session);
		senders.add(sender);
		return sender;
	}

	private String nextEvent() throws InterruptedException {
		// Returns null after 10 seconds without a callback, so a missing outcome fails the
		// caller's assertEquals with null.
		return events.poll(10, TimeUnit.SECONDS);
	}

	private static boolean isRunning(SessionMessageSender sender) throws Exception {
		// Reads the private field by reflection, so this only works on an LPQMessageSender; a
		// plain sender makes field.get throw.
		Field field = LPQMessageSender.class.getDeclaredField("jmslpqManager");
		field.setAccessible(true);
		return ((JMSLPQManager) field.get(sender)).isRunning();
	}

	/** The sender itself refuses, before the message reaches the transport. */
	private static void assertRefused(SessionMessageSender sender, boolean sync) {
		try {
			sender.send(new ClientMessage("orders", "refused", false), sync);
			// fail() throws an AssertionError, not a JMSException, so a send that succeeds is not
			// swallowed by the catch.
			fail();
		} catch (JMSException expected) {
			// A refusal from the transport itself would be wrapped without this prefix, so the
			// prefix shows that the sender refused the message first.
			assertTrue(expected.getMessage().startsWith("[JMS-2570]"));
		}
	}

	private String[] journal() {
		// The folder name comes from jeus.lpq.name in the config; list() gives null if the folder
		// was never created.
		return new File(configDir, "journal").list();
	}

	@Test
	public void lpqSendIsForwardedAndCompleted() throws Exception {
		ClientMessage message = new ClientMessage("orders", "a", false);
		sender(entry, true).send(message, true);
		assertEquals("onComplete a", nextEvent());
		assertEquals(Arrays.asList("a"), entry.getMessages("orders"));
		// A message that went through the LPQ is switched to persistent delivery.
		assertEquals(DeliveryMode.PERSISTENT, message.getJMSDeliveryMode());
	}

	@Test
	public void flaggedMessagesAndTransactedSendsGoThroughTheLPQ() throws Exception {
		SessionMessageSender sender = sender(entry, false);
		ClientMessage flagged = new ClientMessage("orders", "flagged", false);
		// The per-message flag routes this message through the LPQ even though the session has it
		// disabled.
		flagged.setSendWithLPQ(true);
		sender.send(flagged, true);
		assertEquals("onComplete flagged", nextEvent());

		ClientMessage transacted = new ClientMessage("orders", "transacted", true);
		// A transacted message goes through the LPQ even on an async send; no event is awaited,
		// and only the delivery mode is checked.
		sender(entry, true).send(transacted, false);
		assertEquals(DeliveryMode.PERSISTENT, transacted.getJMSDeliveryMode());
	}

	@Test
	public void directSendReachesTheServerAndIsRefusedWhileDisconnected() throws Exception {
		// Async with the LPQ enabled, and sync with it disabled, both go straight to the entry, so
		// neither produces an event.
		sender(entry, true).send(new ClientMessage("orders", "async", false), false);
		sender(entry, false).send(new ClientMessage("orders", "lpq off", false), true);
		assertEquals(Arrays.asList("async", "lpq off"), entry.getMessages("orders"));
		assertTrue(events.isEmpty());

		// Dropping the transport makes the direct path refuse with the lost-connection message
		// instead of trying the send.
		entry.setServerAvailable(false);
		assertRefused(senders.get(0), false);
	}

	@Test
	public void localEntryAndUnreadableConfigFallBackToThePlainSender() throws Exception {
		JMSServerEntry local = new JMSServerEntry("orders");
		SessionMessageSender sender = sender(local, true);
		// assertSame on the class, not instanceof, proves the factory returned the plain sender
		// rather than a subclass.
		assertSame(SessionMessageSender.class, sender.getClass());
		sender.send(new ClientMessage("orders", "local", false), true);
		assertEquals(Arrays.asList("local"), local.getMessages("orders"));

		writeConfig(configDir, "soon");
		sender = sender(entry, true);
		assertSame(SessionMessageSender.class, sender.getClass());
		sender.send(new ClientMessage("orders", "remote", false), true);
		assertEquals(Arrays.asList("remote"), entry.getMessages("orders"));
	}

	@Test
	public void unknownDestinationGivesOnException() throws Exception {
		sender(entry, true).send(new ClientMessage("nowhere", "a", false), true);
		assertEquals("onException a", nextEvent());
	}

	@Test
	public void lostConnectionFailsOrReconnects() throws Exception {
		SessionMessageSender sender = sender(entry, true);
		entry.setServerAvailable(false);
		// The reconnect fails while the server is off, so the message ends in onFailure and its
		// journal file stays on disk.
		sender.send(new ClientMessage("orders", "kept", false), true);
		assertEquals("onFailure kept", nextEvent());
		assertEquals(1, journal().length);

		long id = entry.getId();
		// After the server returns, the next send reconnects and the entry takes a new id. "kept"
		// is not forwarded in this run, so the destination holds only "sent" and only kept's
		// journal file remains.
		entry.setServerAvailable(true);
		sender.send(new ClientMessage("orders", "sent", false), true);
		assertEquals("onComplete sent", nextEvent());
		assertNotEquals(id, entry.getId());
		assertEquals(Arrays.asList("sent"), entry.getMessages("orders"));
		assertEquals(1, journal().length);
	}

	@Test
	public void closingAfterTwoReconnectsStopsTheLPQ() throws Exception {
		SessionMessageSender sender = sender(entry, true);
		for (String text : new String[] {"first", "second"}) {
			// Each round drops and restores the server, so the transport is down at every send and
			// the LPQ must reconnect before forwarding.
			entry.setServerAvailable(false);
			entry.setServerAvailable(true);
			sender.send(new ClientMessage("orders", text, false), true);
			assertEquals("onComplete " + text, nextEvent());
		}
		sender.close();
		assertFalse(isRunning(sender));
	}

	@Test
	public void closingTheLastSenderStopsTheLPQ() throws Exception {
		SessionMessageSender first = sender(entry, true);
		SessionMessageSender second = sender(entry, true);
		// The LPQ is shared by the senders of one entry: closing the first leaves it running,
		// closing the last stops it, and a sender made afterwards starts a running LPQ again.
		first.close();
		assertTrue(isRunning(first));
		second.close();
		assertFalse(isRunning(second));
		assertTrue(isRunning(sender(entry, true)));
	}

	@Test
	public void closedEntryStopsTheLPQAndLaterSendsGoDirect() throws Exception {
		SessionMessageSender sender = sender(entry, true);
		// Closing the entry stops the LPQ without any sender being closed; a later sync send then
		// goes direct and is refused, with no callback.
		entry.close();
		assertFalse(isRunning(sender));
		assertRefused(sender, true);
		// poll() without a timeout returns at once, so this checks that no callback has arrived.
		assertNull(events.poll());
	}

	@Test
	public void configurationIsFoundInTheConfiguredOrApplicationFolder() throws Exception {
		LPQConfig config = JMSLPQConfigManager.getJMSLPQConfig();
		assertEquals(50L, config.getReconnectTryInterval());
		assertEquals(new File(configDir, "journal").getAbsoluteFile(), config.getStoreDir());

		String workingDir = System.getProperty("user.dir");
		// With no config property and no config file in the working directory, the default
		// interval of 5000 applies; once a file is written to the application folder, its value of
		// 70 is read.
		System.clearProperty(JeusJMSProperties.LPQ_CONFIG_DIR);
		File application = folder.newFolder();
		System.setProperty("user.dir", application.getPath());
		try {
			assertEquals(5000L, JMSLPQConfigManager.getJMSLPQConfig().getReconnectTryInterval());
			writeConfig(application, "70");
			assertEquals(70L, JMSLPQConfigManager.getJMSLPQConfig().getReconnectTryInterval());
		} finally {
			// user.dir is restored even if an assertion fails, because later tests resolve paths
			// against it.
			System.setProperty("user.dir", workingDir);
		}
	}

	@Test
	public void journalLeftByAStoppedLPQIsForwardedFirst() throws Exception {
		SessionMessageSender sender = sender(entry, true);
		entry.setServerAvailable(false);
		sender.send(new ClientMessage("orders", "left", false), true);
		assertEquals("onFailure left", nextEvent());
		sender.close();
		assertFalse(isRunning(sender));

		// A new entry at the same address gets a new LPQ, which reads the journal file the stopped
		// one left behind and forwards "left" before "new".
		entry = new JMSRemoteServerEntry(entry.getEntryContext().getActiveAddresses().get(0), "orders");
		sender(entry, true).send(new ClientMessage("orders", "new", false), true);
		assertEquals("onComplete new", nextEvent());
		assertEquals(Arrays.asList("left", "new"), entry.getMessages("orders"));
	}
}
