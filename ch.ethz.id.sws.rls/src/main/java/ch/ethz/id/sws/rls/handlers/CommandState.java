package ch.ethz.id.sws.rls.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class CommandState extends AbstractSourceProvider {

  /**
   * Source variable tested by expressions. Its value is always ENABLED or DISABLED ("DISENABLED").
   */
  public final static String PROJECT_STATE = "ch.ethz.id.sws.rls.handlers.active";
  public final static String ENABLED = "ENABLED";
  public final static String DISABLED = "DISENABLED";

  // make sure that we start with enabled at startup
  private boolean enabled = true;

  @Override
  public void dispose() { }

  @Override
  public Map<String, String> getCurrentState() {
    Map<String, String> map = new HashMap<>(1);
    String value = enabled ? ENABLED : DISABLED;
    map.put(PROJECT_STATE, value);
    return map;
  }

  @Override
  public String[] getProvidedSourceNames() {
    return new String[] { PROJECT_STATE };
  }

  /**
   * Flips the state and fires a change, so enablement expressions on PROJECT_STATE are evaluated
   * again.
   */
  public void toggleEnabled() {
    enabled = !enabled;
    String value = enabled ? ENABLED : DISABLED;
    fireSourceChanged(ISources.WORKBENCH, PROJECT_STATE, value);
  }

}
