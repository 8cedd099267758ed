/*
 * Publishes one workbench source variable, PRODUCT_STATE, whose value is the ENABLED or DISABLED
 * constant chosen from a boolean flag that starts true. getCurrentState reports the value when
 * asked, and toggleEnabled flips the flag and pushes the new value to listeners.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * This class keeps track of the state (enabled/disabled) of the product creation command.
 */
public class CommandState extends AbstractSourceProvider {

	public static final String PRODUCT_STATE = "ch.ethz.id.sws.swc.helper.plug.bundle.export";
	public static final String ENABLED = "ENABLED";
	public static final String DISABLED = "DISENABLED";

	private boolean enabled = true;

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, String> getCurrentState() {
		Map<String, String> map = new HashMap<String, String>(1);
		String value = enabled ? ENABLED : DISABLED;
		map.put(PRODUCT_STATE, value);
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { PRODUCT_STATE };
	}

	public void toggleEnabled() {
		// Two calls bring the flag back to its start, and the value sent below is read after the
		// flip.
		enabled = !enabled;
		String value = enabled ? ENABLED : DISABLED;
		fireSourceChanged(ISources.WORKBENCH, PRODUCT_STATE, value);
	}

}
