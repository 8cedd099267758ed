package ch.ethz.id.sws.swc.security.internal.service;

import ch.ethz.id.sws.swc.services.IAfterLoginAction;

import java.util.ArrayList;
import java.util.Collection;

public enum AfterLoginHelper {

	INSTANCE;

	/**
	 * Plain list shared by the component callbacks and readers of getActions; nothing here
	 * synchronizes them.
	 */
	private final Collection<IAfterLoginAction> actions = new ArrayList<>(7);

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
