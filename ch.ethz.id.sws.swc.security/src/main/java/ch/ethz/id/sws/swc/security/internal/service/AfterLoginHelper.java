package ch.ethz.id.sws.swc.security.internal.service;

import ch.ethz.id.sws.swc.services.IAfterLoginAction;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public enum AfterLoginHelper {

	INSTANCE;

	/**
	 * Copy-on-write list shared by the component callbacks and readers of getActions, so a reader
	 * may iterate while an action comes or goes.
	 */
	private final Collection<IAfterLoginAction> actions = new CopyOnWriteArrayList<>();

	public void add(IAfterLoginAction afterLoginAction) {
		this.actions.add(afterLoginAction);
	}

	public void remove(IAfterLoginAction afterLoginAction) {
		this.actions.remove(afterLoginAction);
	}

	public Collection<IAfterLoginAction> getActions() {
		// Returns the live list, not a copy, so callers see later additions and removals.
		return this.actions;
	}

}
