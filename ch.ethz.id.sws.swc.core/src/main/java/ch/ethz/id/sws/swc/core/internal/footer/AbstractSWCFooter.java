/*
 * Base for the footer contributions, giving them one helper that styles the tool bar each
 * contribution sits in.
 */
package ch.ethz.id.sws.swc.core.internal.footer;

import ch.ethz.id.sws.swc.core.Constants;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Abstract main footer which add styles for the different footer items
 */
public abstract class AbstractSWCFooter {
  /**
   * Sets the CSS class on the parents tool item container  
   * 
   * @param parent
   *        the parent which is a tool item
   */
  protected void setToolBarClass(Composite parent) {
    // Only a ToolBar grandparent is tagged with the SWC_FOOTER variant; any other parent is left
    // as it is. Every footer class calls this, so repeated calls just set the same value again.
    if(parent.getParent() instanceof ToolBar) {
      parent.getParent().setData(RWT.CUSTOM_VARIANT, 
          Constants.SWC_FOOTER);
    }
  }
}
