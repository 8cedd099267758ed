package ch.ethz.id.sws.swc.core.internal.footer;

import ch.ethz.id.sws.swc.core.Constants;
import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;

import javax.annotation.PostConstruct;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SWCFooterRight extends AbstractSWCFooter{
    /**
     * The first %s receives the URL and the second the link text, and target _blank opens the link
     * in a new tab.
     */
    private static final String COPY_TEMPL = "<a href=\"%s\" target=\"_blank\" style=\"color: #ffffff; text-decoration: none;\">%s</a>";
    
    @PostConstruct
    public void createControls( final Composite parent, final SWCConfigHandler configuration, final MessageRegistry messagesRegistry ) {
        setToolBarClass( parent );
        final Composite copyrightBar = new Composite( parent, SWT.NONE );
        copyrightBar.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 ).margins( 20, 0 ).create() );
        copyrightBar.setData( RWT.CUSTOM_VARIANT, "swc-footer-right" );
    
        final Label version = new Label( copyrightBar, SWT.NONE );
        version.setData( RWT.CUSTOM_VARIANT, "swc-footer-right" );
        version.setLayoutData( GridDataFactory.fillDefaults().hint(SWT.DEFAULT, Constants.TOOL_ITEM_HEIGHT).align( SWT.END, SWT.FILL ).create() );
        // For a label "Version" and the system property swc.version set to "1.4", this gives
        // "Version: 1.4"; if the property is unset, String.format prints "null".
        messagesRegistry.register( version::setText, msg -> String.format( "%s: %s", msg.Footer_lblVersion, System.getProperty( "swc.version" ) ) );
        
        // Read once here and captured by the lambda below, so later changes to the configuration
        // do not reach this label.
        final String mainSite = configuration.getMainSiteUrl();
        
        final Label copyright = new Label( copyrightBar, SWT.NONE );
        // Markup must be enabled, or the anchor from COPY_TEMPL would show up as literal text.
        copyright.setData( RWT.MARKUP_ENABLED, Boolean.TRUE );
        copyright.setData( RWT.CUSTOM_VARIANT, "swc-footer-right" );
        copyright.setLayoutData( GridDataFactory.fillDefaults().hint( SWT.DEFAULT, Constants.TOOL_ITEM_HEIGHT ).indent( 20, 0 ).create() );
        messagesRegistry.register( copyright::setText, msg -> mainSite.isEmpty()
                                                              ? msg.Footer_lblCopyright
                                                              : String.format( COPY_TEMPL, mainSite, msg.Footer_lblCopyright ) );    
    }
}
