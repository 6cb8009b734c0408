package jeus.io.buffer;

import java.nio.ByteBuffer;

/**
 * Stand-in for the host's pooled buffer, over a {@link ByteBuffer}; a freed buffer is not read again.
 */
public class Buffer {
	private ByteBuffer buffer;

	public Buffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public int remaining() {
		return buffer.remaining();
	}

	public Buffer duplicate() {
		return new Buffer(buffer.duplicate());
	}

	public void get(byte[] destination) {
		buffer.get(destination);
	}

	public void free() {
		buffer = null;
	}
}
