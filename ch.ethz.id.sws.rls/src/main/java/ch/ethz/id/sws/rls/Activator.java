package ch.ethz.id.sws.rls;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "ch.ethz.id.sws.rls";

    // The shared instance
    private static Activator plugin;

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void start(BundleContext inContext) throws Exception {
        super.start(inContext);
        // Published only after super.start succeeds, so getDefault returns null before start and
        // again after stop.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext inContext) throws Exception {
        // Cleared before super.stop, so callers see null rather than a plug-in that is stopping.
        plugin = null;
        super.stop(inContext);
    }

    /**
     * Returns the shared instance.
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
}
