package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.Constants;

import java.io.File;
import java.time.LocalDate;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public final class PreferencesUtil {
  
  private PreferencesUtil() { }
  
  private static final String NL = System.getProperty("line.separator");
  private static final String ERR_MSG = "Unable to retrieve preferendes!";

  public static String getValue(String key, String dftValue) throws StorageException {
     return getPreferences().get(key, dftValue);
  }
  
  public static ISecurePreferences getPreferences() {
    ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
    return preferences.node(Constants.PREF_NODE);
  }

  public static String getNexusServer() {
    try {
      return getValue(Constants.PREF_NEXUS_PATH, Constants.PREF_NEXUS_PATH_DFT);
    } catch (StorageException exc) {
      LogHelper.error(ERR_MSG, exc);
      return Constants.PREF_NEXUS_PATH_DFT;
    }
  }
  
  public static LocalDate getRangeStart() {
    try {
      // With the default "7", the start is seven days before today. A non-numeric stored value
      // throws NumberFormatException, which is not caught here.
      return LocalDate.now().minusDays(Long.parseLong(getValue(Constants.PREF_DAYS_BACK, Constants.PREF_DAYS_BACK_DFT)));
    } catch (StorageException exc) {
      LogHelper.error(ERR_MSG, exc);
      return LocalDate.now().minusDays(Long.parseLong(Constants.PREF_DAYS_BACK_DFT));
    }  
  }
  
  public static String[] getAemProjects() {
    try {
      // Names are stored one per platform line separator. An unset preference yields the
      // built-in list, as when storage fails.
      return getValue(Constants.PREF_AEM_PROJECTS, String.join(NL, Constants.PREF_AEM_PROJECTS_DFT)).split(NL);
    } catch (StorageException exc) {
      LogHelper.error(ERR_MSG, exc);
      return Constants.PREF_AEM_PROJECTS_DFT;
    }     
  }

  /**
   * The Maven settings file of the preferences, else the user's "~/.m2/settings.xml"; null when the
   * file does not exist.
   */
  public static File retrieveMvnSettings() {
    File settings = new File(getPathValue(Constants.PREF_MVN_SETTINGS,
        System.getProperty("user.home") + "/.m2/settings.xml"));
    return settings.isFile() ? settings : null;
  }

  /**
   * The Maven home of the preferences; null when none is set, so the invoker takes "maven.home" or
   * M2_HOME.
   */
  public static File getMvnLocation() {
    String home = getPathValue(Constants.PREF_MVN_HOME, "");
    return home.isEmpty() ? null : new File(home);
  }

  private static String getPathValue(String key, String dftValue) {
    try {
      String value = getValue(key, "");
      return value.isEmpty() ? dftValue : value;
    } catch (StorageException exc) {
      LogHelper.error(ERR_MSG, exc);
      return dftValue;
    }
  }
  
}
