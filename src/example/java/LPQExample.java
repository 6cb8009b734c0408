/*
 * Sends each command-line text after the first to the destination named by the first argument,
 * through the sender that LPQMessageSenderFactory makes for a session with the LPQ enabled, over a
 * remote entry at a fixed address that knows only the destination "orders". A latch is counted
 * down once by whichever listener callback reports each message's outcome. main waits up to 30
 * seconds for all outcomes, then prints what the destination holds and closes the sender.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jeus.jms.LPQMessageListener;
import jeus.jms.client.JMSRemoteServerEntry;
import jeus.jms.client.extension.lpq.LPQMessageSenderFactory;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.facility.session.SessionMessageSender;
import jeus.jms.common.message.ClientMessage;

/**
 * Does the host's part: a session with the LPQ enabled asks {@link LPQMessageSenderFactory} for its
 * sender and sends each text to the stand-in server, whose one destination is "orders".
 */
public class LPQExample {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: LPQExample <destination> <text>...");
			return;
		}
		JMSRemoteServerEntry entry = new JMSRemoteServerEntry("localhost:9741", "orders");
		JeusSession session = new JeusSession(1, new JeusConnection(1, entry));
		session.setLPQEnable(true);
		// One count per text, so "orders a b" waits for two callbacks; each of the three callbacks
		// counts down, so an error outcome releases the wait as well as a success.
		final CountDownLatch callbacks = new CountDownLatch(args.length - 1);
		session.setLPQMessageListener(new LPQMessageListener() {
			public void onComplete(ClientMessage message) {
				System.out.println("onComplete: " + message.getText());
				callbacks.countDown();
			}

			public void onException(ClientMessage message, Exception exception) {
				System.out.println("onException: " + message.getText() + ": " + exception.getMessage());
				callbacks.countDown();
			}

			public void onFailure(ClientMessage message, Throwable cause) {
				System.out.println("onFailure: " + message.getText() + ": " + cause.getMessage());
				callbacks.countDown();
			}
		});

		SessionMessageSender sender = new LPQMessageSenderFactory().createSessionMessageSender(session);
		for (int i = 1; i < args.length; i++) {
			// The send is sync because an async send with the LPQ enabled goes straight to the
			// server and fires no callback, which would leave the latch to run out at the timeout;
			// an unknown destination ends in onException.
			sender.send(new ClientMessage(args[0], args[i], false), true);
		}
		// The result of await is ignored, so after 30 seconds the program prints and closes even
		// if outcomes are still pending.
		callbacks.await(30, TimeUnit.SECONDS);
		System.out.println(args[0] + " holds " + entry.getMessages(args[0]));
		sender.close();
	}
}
