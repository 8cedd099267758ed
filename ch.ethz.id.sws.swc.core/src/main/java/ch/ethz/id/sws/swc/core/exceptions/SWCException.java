/*
 * Checked base exception for this bundle, carrying nothing but a message text.
 */
package ch.ethz.id.sws.swc.core.exceptions;

/**
 * Exception base class for all internal exceptions
 */
public class SWCException extends Exception {
  private static final long serialVersionUID = 7938484584541019163L;

  /**
   * Passes the message unchanged to Exception.
   */
  public SWCException(String inSimpleMessage) {
    super(inSimpleMessage);
  }
}
