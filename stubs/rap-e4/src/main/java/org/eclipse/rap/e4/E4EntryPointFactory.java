/*
 * Stand-in for org.eclipse.rap.e4.E4EntryPointFactory of RAP's e4 support (not on Maven Central):
 * each browser session gets its own e4 workbench, built on the served e4 workbench bundle from the
 * application model, the lifecycle class and the presentation engine named in E4ApplicationConfig.
 */
package org.eclipse.rap.e4;

import java.util.Locale;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.translation.TranslationProviderFactory;
import org.eclipse.e4.core.services.translation.TranslationService;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.ContributionsAnalyzer;
import org.eclipse.e4.ui.internal.workbench.E4Workbench;
import org.eclipse.e4.ui.internal.workbench.ExceptionHandler;
import org.eclipse.e4.ui.internal.workbench.ModelAssembler;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.internal.workbench.PlaceholderResolver;
import org.eclipse.e4.ui.internal.workbench.ReflectionContributionFactory;
import org.eclipse.e4.ui.internal.workbench.ResourceHandler;
import org.eclipse.e4.ui.internal.workbench.WorkbenchLogger;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.IExceptionHandler;
import org.eclipse.e4.ui.workbench.IModelResourceHandler;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPlaceholderResolver;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.application.EntryPointFactory;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.EventHandler;

@SuppressWarnings("restriction")
public class E4EntryPointFactory implements EntryPointFactory {

	private final E4ApplicationConfig config;

	public E4EntryPointFactory(E4ApplicationConfig config) {
		this.config = config;
	}

	@Override
	public EntryPoint create() {
		return this::createUI;
	}

	private int createUI() {
		Display display = new Display();
		if (config.isDefaultPush()) {
			new ServerPushSession().start();
		}
		IEclipseContext appContext = createContext(display);
		E4Workbench workbench = null;
		try {
			workbench = createWorkbench(appContext);
			if (workbench != null) {
				workbench.createAndRunUI(workbench.getApplication());
			}
			return 0;
		} finally {
			if (workbench != null) {
				workbench.close();
			}
			appContext.dispose();
			if (!display.isDisposed()) {
				display.dispose();
			}
		}
	}

	private IEclipseContext createContext(Display display) {
		IEclipseContext serviceContext = EclipseContextFactory
				.getServiceContext(FrameworkUtil.getBundle(E4EntryPointFactory.class).getBundleContext());
		IEclipseContext appContext = serviceContext.createChild("WorkbenchContext");
		UISynchronize sync = new SessionSynchronize(display);
		appContext.set(Display.class, display);
		appContext.set(UISynchronize.class, sync);
		appContext.set(IEventBroker.class, new SessionEventBroker(appContext.get(IEventBroker.class), display));
		appContext.set(Logger.class, new WorkbenchLogger(FrameworkUtil.getBundle(E4EntryPointFactory.class).getSymbolicName()));
		appContext.set(IExceptionHandler.class, new ExceptionHandler());
		appContext.set(IContributionFactory.class, new ReflectionContributionFactory());
		appContext.set(EModelService.class, new ModelServiceImpl(appContext));
		appContext.set(EPlaceholderResolver.class, new PlaceholderResolver());
		appContext.set(EMenuService.class, (parent, menuId) -> {
			throw new UnsupportedOperationException("context menus are not part of this stand-in");
		});
		appContext.set(TranslationService.LOCALE, RWT.getLocale() == null ? Locale.getDefault() : RWT.getLocale());
		appContext.set(E4Workbench.INITIAL_WORKBENCH_MODEL_URI, URI.createURI(config.getXmiURI()));
		// the state is kept in the instance location; without one (as here) there is nothing to restore
		appContext.set(IWorkbench.PERSIST_STATE,
				Boolean.valueOf(config.isPersistState() && appContext.containsKey(E4Workbench.INSTANCE_LOCATION)));
		appContext.set(IWorkbench.CLEAR_PERSISTED_STATE, Boolean.valueOf(config.isClearPersistedState()));
		appContext.set(IWorkbench.LIFE_CYCLE_URI_ARG, config.getLifecycleURI());
		appContext.set(IWorkbench.PRESENTATION_URI_ARG, config.getPresentationURI());
		// labels starting with % are looked up in the localization of the contributing bundle
		appContext.set(TranslationService.class, TranslationProviderFactory.bundleTranslationService(appContext));
		return appContext;
	}

	/**
	 * Loads the model, runs the lifecycle class on it and makes the workbench; null when the
	 * lifecycle's {@code @PostContextCreate} answers false.
	 */
	private E4Workbench createWorkbench(IEclipseContext appContext) {
		IContributionFactory factory = appContext.get(IContributionFactory.class);
		Object lifecycle = config.getLifecycleURI() == null ? null : factory.create(config.getLifecycleURI(), appContext);
		if (lifecycle != null && Boolean.FALSE.equals(ContextInjectionFactory.invoke(lifecycle, PostContextCreate.class, appContext, null))) {
			return null;
		}
		IModelResourceHandler handler = config.getModelResourceHandlerURI() == null
				? ContextInjectionFactory.make(ResourceHandler.class, appContext)
				: (IModelResourceHandler) factory.create(config.getModelResourceHandlerURI(), appContext);
		Resource resource = handler.loadMostRecentModel();
		MApplication application = (MApplication) resource.getContents().get(0);
		ContributionsAnalyzer.populateModelInterfaces(application, appContext, application.getClass().getInterfaces());
		application.setContext(appContext);
		// the model fragments and processors that bundles contribute; the model is the initial one,
		// as no workbench state is saved
		ModelAssembler assembler = appContext.get(ModelAssembler.class);
		synchronized (assembler) {
			assembler.init(application, appContext, appContext.get(UISynchronize.class));
			assembler.processModel(true);
		}
		if (lifecycle != null) {
			ContextInjectionFactory.invoke(lifecycle, ProcessAdditions.class, appContext, null);
		}
		return new E4Workbench(application, appContext);
	}

	/**
	 * Runs work on the display of this session. Work handed in from the UI thread of another
	 * session is an event of that session and is left out; work from other threads is queued.
	 */
	private static final class SessionSynchronize extends UISynchronize {

		private final Display display;

		SessionSynchronize(Display display) {
			this.display = display;
		}

		@Override
		public void syncExec(Runnable runnable) {
			Display current = Display.getCurrent();
			if (current == display) {
				runnable.run();
			} else if (current == null) {
				asyncExec(runnable);
			}
		}

		@Override
		public void asyncExec(Runnable runnable) {
			if (!display.isDisposed()) {
				display.asyncExec(runnable);
			}
		}

		@Override
		protected boolean isUIThread(Thread thread) {
			return display.getThread() == thread;
		}

		@Override
		protected void showBusyWhile(Runnable runnable) {
			runnable.run();
		}

		@Override
		protected boolean dispatchEvents() {
			return display.readAndDispatch();
		}
	}

	/**
	 * Delivers the events posted in this session on its UI thread, so that the handlers of other
	 * sessions can tell them apart (see SessionSynchronize).
	 */
	private static final class SessionEventBroker implements IEventBroker {

		private final IEventBroker delegate;
		private final Display display;

		SessionEventBroker(IEventBroker delegate, Display display) {
			this.delegate = delegate;
			this.display = display;
		}

		@Override
		public boolean send(String topic, Object data) {
			return delegate.send(topic, data);
		}

		@Override
		public boolean post(String topic, Object data) {
			if (Display.getCurrent() == display) {
				display.asyncExec(() -> delegate.send(topic, data));
				return true;
			}
			return delegate.post(topic, data);
		}

		@Override
		public boolean subscribe(String topic, EventHandler eventHandler) {
			return delegate.subscribe(topic, eventHandler);
		}

		@Override
		public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
			return delegate.subscribe(topic, filter, eventHandler, headless);
		}

		@Override
		public boolean unsubscribe(EventHandler eventHandler) {
			return delegate.unsubscribe(eventHandler);
		}
	}
}
