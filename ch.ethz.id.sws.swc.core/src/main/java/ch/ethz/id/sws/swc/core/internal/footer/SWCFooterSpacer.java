/*
 * Footer tool control that tags the enclosing tool bar as footer and adds one empty composite
 * styled as a footer item, doing the same steps as SWCFooterLeft.
 */
package ch.ethz.id.sws.swc.core.internal.footer;

import ch.ethz.id.sws.swc.core.Constants;

import javax.annotation.PostConstruct;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Spacer for the footer only
 */
public class SWCFooterSpacer extends AbstractSWCFooter {
  
  @PostConstruct
  public void createControls(Composite parent) {
    // Tool bar styling comes first, as in the other footer parts.
    setToolBarClass(parent);
    
    // Empty composite with fill layout; the SWC_FOOTER_ITEM variant lets the theme style it.
    Composite footer = new Composite(parent, SWT.NONE);
    footer.setLayout(GridLayoutFactory.fillDefaults().create());
    footer.setData(RWT.CUSTOM_VARIANT, Constants.SWC_FOOTER_ITEM);
  }
}
