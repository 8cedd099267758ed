/*
 * Footer tool control whose post-construct step tags the enclosing tool bar as footer and then
 * adds one empty composite styled as a footer item.
 */
package ch.ethz.id.sws.swc.core.internal.footer;

import ch.ethz.id.sws.swc.core.Constants;

import javax.annotation.PostConstruct;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Left part of the footer
 */
public class SWCFooterLeft extends AbstractSWCFooter {
  
  @PostConstruct
  public void createControls(Composite parent) {
    // Styles the tool bar first; the new composite then receives the separate item variant.
    setToolBarClass(parent);
    
    Composite footer = new Composite(parent, SWT.NONE);
    footer.setLayout(GridLayoutFactory.fillDefaults().create());
    footer.setData(RWT.CUSTOM_VARIANT, Constants.SWC_FOOTER_ITEM);
  }  
}
