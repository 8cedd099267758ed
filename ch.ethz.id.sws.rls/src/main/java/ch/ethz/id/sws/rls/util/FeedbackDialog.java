package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.Messages;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows deliverables with their download paths: the recent releases in Nexus, or the result of a
 * release. The paths stand in a read-only text, so they can be copied.
 */
public class FeedbackDialog extends MessageDialog {

  private static final String NL = System.getProperty("line.separator");

  private final String paths;

  /**
   * The recent releases, one line each; an empty list says so.
   */
  public FeedbackDialog(Shell shell, Image titleImage, List<DeliverableHelper> deliverables) {
    super(shell, Messages.FeedbackDialog_title, titleImage,
        deliverables.isEmpty() ? Messages.FeedbackDialog_msg_empty : Messages.FeedbackDialog_msg,
        INFORMATION, 0, IDialogConstants.OK_LABEL);
    paths = deliverables.stream()
        .map(deliverable -> deliverable.getProjectName() + ": " + deliverable.renderDownloadPath())
        .collect(Collectors.joining(NL));
  }

  /**
   * The result of a successful release with its deliverable.
   */
  public FeedbackDialog(Shell shell, Image titleImage, String releaseName, DeliverableHelper deliverable) {
    super(shell, Messages.WRReleaseWizard_feedback_success_title, titleImage,
        Messages.bind(Messages.WRReleaseWizard_feedback_success_msg, releaseName), INFORMATION, 0,
        IDialogConstants.OK_LABEL);
    paths = Messages.WRReleaseWizard_feedback_deliverable_label + " " + deliverable.renderDownloadPath();
  }

  @Override
  protected Control createCustomArea(Composite parent) {
    if (paths.isEmpty()) {
      return null;
    }
    Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
    text.setText(paths);
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return text;
  }

}
