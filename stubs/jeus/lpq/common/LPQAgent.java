package jeus.lpq.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.lpq.spi.LPQDispatchListener;
import jeus.lpq.spi.LPQDispatcher;
import jeus.lpq.spi.LPQSerializer;

/**
 * Replacement for the LPQ engine's queue: each enqueued message is written to a journal file in the
 * store folder, and a thread of the agent forwards the messages in order, reconnecting through the
 * dispatcher. A file is deleted once the server answered; the files left by an earlier run are
 * forwarded first. Forwarding starts when the listener is set.
 */
public class LPQAgent<T> implements Runnable {
	private static final Logger logger = Logger.getLogger(LPQAgent.class.getName());
	private static final String SUFFIX = ".msg";

	private final File storeDir;
	private final LPQDispatcher<T> dispatcher;
	private final LPQSerializer<T> serializer;
	private final LinkedBlockingQueue<Map.Entry<File, T>> queue = new LinkedBlockingQueue<Map.Entry<File, T>>();
	private final Thread worker;
	private volatile LPQDispatchListener<T> listener;
	private volatile boolean running = true;
	private long sequence;

	LPQAgent(String name, LPQConfig config, LPQDispatcher<T> dispatcher, LPQSerializer<T> serializer)
			throws LPQException {
		this.storeDir = config.getStoreDir();
		this.dispatcher = dispatcher;
		this.serializer = serializer;
		if (!storeDir.isDirectory() && !storeDir.mkdirs()) {
			throw new LPQException("Cannot create the journal folder " + storeDir + ".");
		}
		String[] names = storeDir.list();
		Arrays.sort(names);
		for (String fileName : names) {
			if (fileName.endsWith(SUFFIX)) {
				recover(new File(storeDir, fileName));
				sequence = Long.parseLong(fileName.substring(0, fileName.length() - SUFFIX.length())) + 1;
			}
		}
		worker = new Thread(this, "LPQ " + name);
		worker.setDaemon(true);
	}

	private void recover(File file) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			queue.add(new SimpleImmutableEntry<File, T>(file, serializer.deserialize(in)));
		} catch (IOException e) {
			logger.log(Level.WARNING, "Failed to recover the journal file " + file + ".", e);
		}
	}

	public synchronized void setProcessCompleteListener(LPQDispatchListener<T> listener) {
		this.listener = listener;
		if (worker.getState() == Thread.State.NEW) {
			worker.start();
		}
	}

	/** Writes the message to a new journal file and queues it for forwarding. */
	public void enqueue(T message) throws LPQException {
		File file;
		synchronized (this) {
			file = new File(storeDir, String.format("%019d", sequence++) + SUFFIX);
		}
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			serializer.serialize(message, out);
		} catch (IOException e) {
			file.delete();
			throw new LPQException("Failed to write the journal file " + file + ".", e);
		}
		queue.add(new SimpleImmutableEntry<File, T>(file, message));
	}

	void stop() {
		running = false;
		worker.interrupt();
	}

	@Override
	public void run() {
		while (running) {
			try {
				Map.Entry<File, T> next = queue.take();
				forward(next.getKey(), next.getValue());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A failed reconnect keeps the file for the next start; an answered dispatch deletes it. */
	private void forward(File file, T message) {
		try {
			try {
				if (!dispatcher.isConnected() && !dispatcher.reconnect()) {
					throw new LPQException("The dispatcher refused to reconnect.");
				}
			} catch (Exception e) {
				listener.onFailure(message, e);
				return;
			}
			try {
				dispatcher.dispatch(message);
			} catch (Exception e) {
				file.delete();
				listener.onException(message, e);
				return;
			}
			file.delete();
			listener.onComplete(message);
		} catch (Throwable t) {
			logger.log(Level.WARNING, "The listener of the LPQ failed on " + message + ".", t);
		}
	}
}
