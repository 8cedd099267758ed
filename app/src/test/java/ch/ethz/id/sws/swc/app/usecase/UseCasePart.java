package ch.ethz.id.sws.swc.app.usecase;

import javax.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The part of the test use case (test bundle, see Activator). */
public class UseCasePart {

	@PostConstruct
	public void create(Composite parent) {
		new Label(parent, SWT.NONE).setText("Test part");
	}
}
