package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Stand-in for the host's message header: destination, ids, request flag and body length.
 */
public class MetaHeader {
	String destination;
	long entryID;
	int connectionID;
	int sessionID;
	int brokerID;
	boolean requestFlag;
	int bodyLength;

	MetaHeader(String destination) {
		this.destination = destination;
	}

	public MetaHeader(DataInput in) throws IOException {
		destination = in.readUTF();
		entryID = in.readLong();
		connectionID = in.readInt();
		sessionID = in.readInt();
		brokerID = in.readInt();
		requestFlag = in.readBoolean();
		bodyLength = in.readInt();
	}

	public void writeExternal(DataOutput out) throws IOException {
		out.writeUTF(destination);
		out.writeLong(entryID);
		out.writeInt(connectionID);
		out.writeInt(sessionID);
		out.writeInt(brokerID);
		out.writeBoolean(requestFlag);
		out.writeInt(bodyLength);
	}

	public int getBodyLength() {
		return bodyLength;
	}
}
