package jeus.jms.client;

/**
 * Stand-in for the host's callback of an entry that is closed for good.
 */
public interface EntryCancelConnectListener {
	void onCancelConnect();
}
