/*
 * Shows the current user's name in the tool bar and lets a user take over another identity by
 * dropping text onto that label. A dropped "user#display name" text, once confirmed in a dialog,
 * replaces the session principal with a deputy principal and runs every registered after-login
 * action. Only if all actions succeed are the parts re-rendered, a user update event posted and
 * the menu adjusted. The OSGi runtime fills and empties the action list through the dynamic
 * reference methods, possibly while a drop is iterating it.
 */
package ch.ethz.id.sws.swc.core.internal.toolbar;

import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.msg.Messages;
import ch.ethz.id.sws.swc.core.internal.renderer.SWCMenuManagerRenderer;
import ch.ethz.id.sws.swc.core.lifecycle.PartRenderer;
import ch.ethz.id.sws.swc.core.util.UISessionHelper;
import ch.ethz.id.sws.swc.services.IAfterLoginAction;
import ch.ethz.id.sws.swc.services.IMultiClientItem;
import ch.ethz.id.sws.swc.services.IToolItem;
import ch.ethz.id.sws.swc.services.util.IEthUserPrincipal;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IToolItem.class)
public class UserNameToolItem implements IToolItem {

	private static final Logger LOG = LoggerFactory.getLogger(UserNameToolItem.class);
	/**
	 * A copy-on-write list lets the bind and unbind methods change it while doImpersonation
	 * iterates, without a ConcurrentModificationException.
	 */
	private final Collection<IAfterLoginAction> actions = new CopyOnWriteArrayList<>();

	public UserNameToolItem() {
	}

	@Override
	public void createItem(final Composite toolBar, final IEclipseContext context) {
		final Label label = new Label(toolBar, SWT.NONE);
		label.setData(RWT.CUSTOM_VARIANT, "swc_username");
		label.setLayoutData(GridDataFactory.fillDefaults().indent(10, 0).create());
		label.setText(UISessionHelper.getUserName());
		final Color backgroundOrig = label.getBackground();
		// Light grey shown while supported text hovers over the label; dragLeave restores the
		// original colour.
		final Color backgroundDrop = new Color(Display.getCurrent(), 234, 236, 238);

		final DropTarget target = new DropTarget(label, DND.DROP_LINK | DND.DROP_DEFAULT);
		final TextTransfer textTransfer = TextTransfer.getInstance();
		target.setTransfer(new Transfer[] { textTransfer });
		target.addDropListener(new DropTargetAdapter() {

			private static final long serialVersionUID = 1L;

			@Override
			public void dragEnter(final DropTargetEvent event) {
				// A default operation becomes a link if the source offers one, otherwise none; any
				// supported text type then forces a link unless the session is already a deputy.
				if (event.detail == DND.DROP_DEFAULT)
					event.detail = (event.operations & DND.DROP_LINK) != 0 ? DND.DROP_LINK : DND.DROP_NONE;
				for (int i = 0, n = event.dataTypes.length; i < n; i++)
					if (textTransfer.isSupportedType(event.dataTypes[i]) && !UISessionHelper.isDeputy()) {
						event.detail = DND.DROP_LINK;
						break;
					}
			}

			@Override
			public void dragOver(final DropTargetEvent event) {
				// Highlights the label only for supported text and only when the session is not a
				// deputy.
				for (int i = 0, n = event.dataTypes.length; i < n; i++)
					if (textTransfer.isSupportedType(event.dataTypes[i]) && !UISessionHelper.isDeputy()) {
						label.setBackground(backgroundDrop);
						break;
					}
			}

			@Override
			public void dragLeave(final DropTargetEvent event) {
				label.setBackground(backgroundOrig);
			}

			@Override
			public void drop(final DropTargetEvent event) {
				// A deputy session cannot impersonate again, matching the checks in dragEnter and
				// dragOver.
				if (event.data instanceof String && !UISessionHelper.isDeputy()) {
					final Messages messages = getMessages(context);
					// dropped text is "<user name>#<display name>"
					final String[] parts = ((String)event.data).split("#");
					// Text without '#' gives one part and is ignored; for "u1#Name A" the dialog
					// names "Name A" and u1 becomes the impersonated user name, while any parts
					// after the second are dropped.
					if (parts.length > 1 && MessageDialog.openConfirm(toolBar.getShell(), messages.UserNameToolItem_confirm_title,
							String.format(messages.UserNameToolItem_confirm_text, parts[1]))) {
						if (doImpersonation(parts[0], parts[1], context)) {
							label.setText(String.format(messages.UserNameToolItem_label_deputy, parts[1]));
							// Packing the tool bar's parent resizes the layout to fit the longer
							// deputy label.
							toolBar.getParent().pack();
						}
					}
				}
			}

		});
	}

	private Messages getMessages(final IEclipseContext context) {
		final MessageRegistry registry = context.get(MessageRegistry.class);
		return registry.getMessages();
	}

	/**
	 * Returns false if any action fails; the principal is replaced before the actions run and
	 * stays replaced on failure, and the remaining actions still execute after one fails.
	 */
	private boolean doImpersonation(final String userName, final String name, final IEclipseContext context) {
		boolean success = true;
		final Optional<IMultiClientItem> client = UISessionHelper.getClient();
		// The session's principal set becomes a single deputy principal carrying the current
		// client.
		UISessionHelper.setEthUserPrincipal(new HashSet<>(Arrays.asList(new DeputyPrincipal(userName, name, client))));
		final Optional<String> clientId = client.isPresent() ? Optional.of(client.get().getId()) : Optional.empty();
		for (final IAfterLoginAction action : actions) {
			// Each action gets the impersonated user name, an empty second argument and the client
			// id when a client is set.
			if (!action.execute(userName, Optional.empty(), clientId)) {
				success = false;
				LOG.error("Unable to execute the action '{}' after login!", action.getDescription());
			}
		}
		if (success) {
			final UserAdmin userAdmin = context.get(UserAdmin.class);
			final PartRenderer renderer = new PartRenderer(context.get(EModelService.class), context.get(MApplication.class));
			renderer.render(userAdmin, context.get(EPartService.class), true);
			final IEventBroker broker = context.get(IEventBroker.class);
			// An empty map is posted as event data on the user update topic.
			broker.post("swc/users/update/data", new HashMap<>());
			final SWCMenuManagerRenderer menuRenderer = context.get(SWCMenuManagerRenderer.class);
			// The menu renderer may be absent from the context, in which case only the parts are
			// re-rendered.
			if (menuRenderer != null)
				menuRenderer.adjust(userAdmin);
		}
		return success;
	}

	@Override
	public int position() {
		return 10;
	}

    /**
     * With multiple cardinality and a dynamic policy, the runtime may call this and
     * unsetAfterLoginAction at any time as actions come and go.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void setAfterLoginAction(final IAfterLoginAction afterLoginAction) {
        this.actions.add(afterLoginAction);
    }

    public void unsetAfterLoginAction(final IAfterLoginAction afterLoginAction) {
        this.actions.remove(afterLoginAction);
    }

    /**
     * Principal standing in for the impersonated user: only user name, display name and client are
     * known, npid and persid are empty strings, and isDeputy always returns true.
     */
    private static class DeputyPrincipal implements IEthUserPrincipal {

		private final String userName;
		private final String name;
		private final Optional<IMultiClientItem> client;

		protected DeputyPrincipal(final String userName, final String name, final Optional<IMultiClientItem> client) {
			this.userName = userName;
			this.name = name;
			this.client = client;
		}

		@Override
		public String getUserName() {
			return this.userName;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getNpid() {
			return "";
		}

		@Override
		public String getPersid() {
			return "";
		}

		@Override
		public boolean isDeputy() {
			return true;
		}

		@Override
		public Optional<IMultiClientItem> getClient() {
			return client;
		}

	}

}
