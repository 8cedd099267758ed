/*
 * Rendering engine that loads its renderers from RendererFactory in this bundle and suppresses
 * repeated focus requests: focusGui asks the nested RetentionHandler whether the element was first
 * seen less than ten seconds ago, and forwards to the base engine only if not.
 */
package ch.ethz.id.sws.swc.core.internal.renderer;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.internal.workbench.swt.PartRenderingEngine;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.swt.widgets.Display;

/**
 * A custom presentation engine with a {@link RendererFactory} to get our
 * {@link SWCShellRenderer}.
 */
@SuppressWarnings("restriction")
public class PresentationEngine extends PartRenderingEngine implements IPresentationEngine {

	private static final String FACTORY_URL = "bundleclass://ch.ethz.id.sws.swc.core/"
			+ RendererFactory.class.getName();

	private static class RetentionHandler {

		private static final int SECONDS = 10;

		private final Map<MUIElement, LocalDateTime> observed = new HashMap<>(3);

		/**
		 * Returns false and opens a window on the first call for an element, then true while that
		 * window is under SECONDS old, counted from the first call rather than the latest; e.g.
		 * calls at 0s, 5s and 11s give false, true, false.
		 */
		protected boolean observes(final MUIElement element) {
			final LocalDateTime start = observed.get(element);
			if (start == null) {
				observed.put(element, LocalDateTime.now());
				return false;
			} else if (start.plusSeconds(SECONDS).isBefore(LocalDateTime.now())) {
				// An expired entry wipes every element's window, not just this one.
				observed.clear();
				observed.put(element, LocalDateTime.now());
				return false;
			} else {
				return true;
			}

		}

	}

	private final RetentionHandler retentionHandler = new RetentionHandler();

	@Inject
	public PresentationEngine(@Named("rendererFactoryUri") @Optional String factoryUrl, Display display,
							  IEclipseContext context) {
		super(FACTORY_URL);
	}

	@Override
	public void focusGui(final MUIElement element) {
		if (retentionHandler.observes(element)) {
			// element was focused recently, skip focusing it again
		} else {
			super.focusGui(element);
		}
	}

}
