/*
 * Checked SWCException for a task the caller lacks the permissions for; it always carries the same
 * fixed message.
 */
package ch.ethz.id.sws.swc.core.exceptions;

@SuppressWarnings("nls")
public class PermissionsNotSufficientException extends SWCException {
  private static final long serialVersionUID = -2600164626553911758L;
  
  /**
   * Takes no arguments, so every instance has identical text.
   */
  public PermissionsNotSufficientException() {
    super("Not sufficient permissions to execute the task!");
  }
  
}
