/*
 * Shared string constants; the private constructor keeps this holder class from being
 * instantiated.
 */
package ch.ethz.id.sws.swc.design;

public final class Constants {
  private Constants() {
  }

  public static final String SWC_LOGIN = "swc-login";

  public static final String SWC_DIALOG = "swc-dialog";
}
