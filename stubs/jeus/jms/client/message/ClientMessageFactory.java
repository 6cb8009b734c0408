package jeus.jms.client.message;

import java.io.DataInput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MetaHeader;

/**
 * Stand-in for the host's message factory: rebuilds a message from its header and body.
 */
public class ClientMessageFactory {
	public static ClientMessage createUserMessage(MetaHeader header, DataInput in) throws IOException {
		byte[] body = new byte[header.getBodyLength()];
		in.readFully(body);
		return new ClientMessage(header, new String(body, StandardCharsets.UTF_8), false);
	}
}
