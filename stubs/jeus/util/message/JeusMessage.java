package jeus.util.message;

/**
 * Stand-in for the host's base type of message text classes.
 */
public abstract class JeusMessage {
}
