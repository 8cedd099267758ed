package ch.ethz.id.sws.swc.services;

/**
 * Access to localized messages by key.
 */
public interface IMessages {

	String getMessage(String key);

	String getFormattedMessage(String key, Object... args);
}
