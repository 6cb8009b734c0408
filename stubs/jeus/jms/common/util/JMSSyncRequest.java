package jeus.jms.common.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host's pending request: one request waiting for its reply.
 */
public class JMSSyncRequest {
	private final CountDownLatch replied = new CountDownLatch(1);
	private volatile Object reply;

	public void setReply(Object reply) {
		this.reply = reply;
		replied.countDown();
	}

	/** Returns the reply, or null when none came within the time. */
	public Object waitReply(long millis) throws InterruptedException {
		replied.await(millis, TimeUnit.MILLISECONDS);
		return reply;
	}
}
