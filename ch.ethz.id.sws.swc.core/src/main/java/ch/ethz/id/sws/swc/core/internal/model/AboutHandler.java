/*
 * Handles the About command by opening an information dialog that lists bundle names and versions.
 * The header shows the application title, its version from the swc.version property and its
 * bundle, provided the running configuration is an SWCApplication. The detail lines list first the
 * bundles that share the application's name prefix, then the SWC core bundles not yet listed, each
 * group sorted by symbolic name.
 */
package ch.ethz.id.sws.swc.core.internal.model;

import ch.ethz.id.sws.swc.core.SWCActivator;
import ch.ethz.id.sws.swc.core.SWCApplication;
import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.msg.Messages;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class AboutHandler {
    private static final String NL = System.getProperty( "line.separator" );
    /**
     * Used as the plugin id of the multi-status and of every child status.
     */
    private static final String SWC_PID = "ch.ethz.id.sws.swc";
    /**
     * The trailing dot means only bundles below the ch.ethz.id.sws.swc namespace match, not the
     * bundle named exactly ch.ethz.id.sws.swc.
     */
    private static final String SWC_CORE = SWC_PID + ".";
    
    
    @Execute
    public void execute( @Named(IServiceConstants.ACTIVE_SHELL) final Shell shell, final IEclipseContext context, final MessageRegistry messageRegistry ) {
        final Messages messages = messageRegistry.getMessages();
        // ErrorDialog is given a null message, so it shows the multi-status message as the header,
        // and the INFO mask lets the INFO children appear as details.
        new ErrorDialog( shell, 
                         messages.AboutDialog_title, 
                         null, 
                         getSWCCoreBundleNames( new AppInfo( context.get( ApplicationConfiguration.class ), messages.AboutDialog_lblApplication ) ),
                         IStatus.INFO
                       ).open();
    }
    
    /**
     * Application bundles are added first, and core bundles are skipped when already listed, so a
     * bundle matching both prefixes appears only once.
     */
    private MultiStatus getSWCCoreBundleNames( final AppInfo appInfo ) {
        final Bundle[] bundles = SWCActivator.getBundle().getBundleContext().getBundles();

        // AppInfo's message becomes the dialog header, and the children added below become its
        // detail lines.
        final MultiStatus status = new MultiStatus( SWC_PID, IStatus.INFO, appInfo.getMessage(), null );
        
        final List<Bundle> appBundles = getFilteredBundles( bundles, appInfo.getAppBundlesName() );
        for(final Bundle bundle : appBundles) {
            status.add( new Status( IStatus.INFO, SWC_PID, format( bundle ) ) );
        }

        for( final Bundle bundle : getFilteredBundles( bundles, SWC_CORE ) ) {
            if( !appBundles.contains( bundle ) ) {
                status.add( new Status( IStatus.INFO, SWC_PID, format( bundle ) ) );
            }
        }

        return status;
    }

    /**
     * Keeps bundles whose symbolic name starts with the prefix, sorted by that name, and returns
     * an empty list for a null prefix.
     */
    private List<Bundle> getFilteredBundles( final Bundle[] bundles, final String nameFilter ) {
        // without a filter (no SWC application) no bundle matches
        final List<Bundle> appBundles = Arrays.stream( bundles )
                   .filter(b -> nameFilter != null && b.getSymbolicName().startsWith( nameFilter ) )
                   .collect( Collectors.toList() );
        appBundles.sort((b1, b2) -> b1.getSymbolicName().compareTo( b2.getSymbolicName() ));
        return appBundles;
    }

    private static String format( final Bundle bundle ) {
        // For example "a.b [1.0.0]".
        return String.format( "%s [%s]", bundle.getSymbolicName(), bundle.getVersion().toString() );
    }
    
    /**
     * Holds the About header data, which is filled only when the configuration is an
     * SWCApplication; otherwise appName, bundleName and appBundlesName stay null.
     */
    private static class AppInfo {
        private static final char DOT = '.'; 
        private String appName;
        private final String lblApplication;
        private String bundleName;
        private String appBundlesName;

        protected AppInfo(final ApplicationConfiguration appConfig, final String lblApplication) {
            this.lblApplication = lblApplication;
            if(appConfig instanceof SWCApplication ) {
                appName = ( (SWCApplication)appConfig ).getTitle();
                final Bundle appBundle = FrameworkUtil.getBundle( appConfig.getClass() );
                appBundlesName = createAppBundleName(appBundle.getSymbolicName());
                
                bundleName = format( appBundle );
            }
        }
        
        /**
         * Drops the last dot-separated segment and keeps a trailing dot, so "x.app.ui" becomes
         * "x.app." and sibling bundles match; a name with no dot gives "", which every name starts
         * with.
         */
        private String createAppBundleName( final String bundleSymbolicName ) {
            final String[] parts = bundleSymbolicName.split( "\\." );
            final StringBuilder bundlesName = new StringBuilder( bundleSymbolicName.length() );
            for(int i = 0;i < parts.length - 1; i++) {
                bundlesName.append( parts[ i ] ).append( DOT );
            }
            
            return bundlesName.toString();
        }

        /**
         * Without an application title only "Version: ..." is shown; with one, the title and
         * version go on the first line and the label and the application bundle on the next.
         */
        protected String getMessage() {
            return appName == null ? String.format( "Version: %s", getAppVersion() )
                                   : String.format( "%s (%s)%s%s %s", appName, getAppVersion(), NL, lblApplication, bundleName );
        }
        
        protected String getAppBundlesName() {
            return appBundlesName;
        }

        /**
         * Returns "?" when the swc.version property is not set.
         */
        private String getAppVersion() {
            final String appVersion = System.getProperty( "swc.version" );
            return appVersion == null ? "?" : appVersion;
        }
    }
}
