package ch.ethz.id.sws.swc.core.internal.footer;

import ch.ethz.id.sws.swc.core.Constants;
import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.msg.Messages;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;

import javax.annotation.PostConstruct;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.widgets.WidgetUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Right part of the footer
 */
public class SWCFooterRight extends AbstractSWCFooter {


  /** The template to use the HTML mark up with the input parameters */
  private static final String COPY_TEMPL = 
      "<a href=\"%s\" target=\"_blank\" " 
          + "style=\"color: #ffffff; text-decoration: none;\">" 
          + "%s</a>";
  
  /**
   * e4 injects the configuration handler and the message registry when it runs this method after
   * construction.
   */
  @PostConstruct
  public void createControls(Composite parent, SWCConfigHandler configuration, 
      MessageRegistry messagesRegistry) {
    setToolBarClass(parent);
    
    Composite copyrightBar = new Composite(parent, SWT.NONE);
    copyrightBar.setLayout(GridLayoutFactory.fillDefaults().create());
    copyrightBar.setData(WidgetUtil.CUSTOM_VARIANT, Constants.SWC_FOOTER_RIGHT);
    
    // Main site of the organization
    final String mainSite = configuration.getMainSiteUrl();

    Label copyright = new Label(copyrightBar, SWT.NONE);
    // Markup is enabled right after creation and before any text is set, since RAP requires that,
    // and the text may be the anchor built from COPY_TEMPL.
    copyright.setData(RWT.MARKUP_ENABLED,Boolean.TRUE);
    copyright.setData(WidgetUtil.CUSTOM_VARIANT, Constants.SWC_FOOTER_RIGHT);
    // Default width with a height hint of TOOL_ITEM_HEIGHT, which is 22 pixels.
    copyright.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, Constants.TOOL_ITEM_HEIGHT).create());
    messagesRegistry.register(t -> copyright.setText(t), ms -> 
    // Message for the label
    {
      // The registry hands over an untyped object, and the cast takes it to be a Messages
      // instance.
      Messages messages = (Messages) ms;
      return  mainSite.isEmpty() ? messages.Footer_lblCopyright :
          // copyright message for the label as main site available
          String.format(COPY_TEMPL, mainSite, messages.Footer_lblCopyright);
    });
  }
}
