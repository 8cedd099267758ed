package ch.ethz.id.sws.swc.test.usecase;

import ch.ethz.id.sws.swc.core.util.AbstractHelpItem;
import ch.ethz.id.sws.swc.services.IHelpMenuItem;

import org.osgi.service.component.annotations.Component;

/** The Help item of the test bundle; its label is in messages*.properties beside this class. */
@Component(service = IHelpMenuItem.class)
public class CallsHelpItem extends AbstractHelpItem {

	@Override
	public int position() {
		return 1;
	}

	@Override
	public Class<?> getExecutor() {
		return HelpDialog.class;
	}

	@Override
	public Class<?> getMessages() {
		return CallsHelpItem.class;
	}

	@Override
	public String getLabelKey() {
		return "calls";
	}
}
