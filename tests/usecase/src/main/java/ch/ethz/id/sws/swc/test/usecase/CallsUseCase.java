package ch.ethz.id.sws.swc.test.usecase;

import ch.ethz.id.sws.swc.core.menu.MenuContainer;
import ch.ethz.id.sws.swc.core.menu.MenuItem;
import ch.ethz.id.sws.swc.core.parts.PartConfiguration;
import ch.ethz.id.sws.swc.services.IMenuItem;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IUseCase;

import java.util.Collection;
import java.util.List;

import org.osgi.service.component.annotations.Component;

/** The test use case: its part (shown to every user) and a menu whose item reports an error. */
@Component(service = IUseCase.class)
public class CallsUseCase implements IUseCase {

	@Override
	public IMenuItem getMenu() {
		return new MenuContainer("Calls", 1).add(new MenuItem("Report an error").setHandler(ErrorHandler.class));
	}

	@Override
	public Collection<IPartConfiguration> getPartConfigurations() {
		return List.of(new PartConfiguration("ch.ethz.id.sws.swc.test.usecase.part", 1, null));
	}
}
