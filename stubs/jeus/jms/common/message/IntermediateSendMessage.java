package jeus.jms.common.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import jeus.io.buffer.Buffer;

/**
 * Stand-in for the host's wire form of a {@link ClientMessage}; it shares the message's header.
 */
public class IntermediateSendMessage extends MessageContainer {
	private final ClientMessage message;

	public IntermediateSendMessage(ClientMessage message) {
		super(message.header);
		this.message = message;
	}

	public MessageContainer getMessageContainer() {
		return message;
	}

	public MetaHeader getMetaHeader() {
		return header;
	}

	/**
	 * Returns the packet: [0] the meta header as written, [1] the body. The flags of the host's
	 * packet options change nothing here.
	 */
	public Buffer[] getWritablePacket(boolean withHeader, boolean duplicate) throws IOException {
		byte[] body = message.getText().getBytes(StandardCharsets.UTF_8);
		header.bodyLength = body.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		header.writeExternal(new DataOutputStream(out));
		return new Buffer[] {new Buffer(ByteBuffer.wrap(out.toByteArray())), new Buffer(ByteBuffer.wrap(body))};
	}

	@Override
	public IntermediateSendMessage getWritableMessage() {
		return this;
	}
}
