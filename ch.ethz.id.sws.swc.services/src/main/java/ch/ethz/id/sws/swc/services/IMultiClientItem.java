package ch.ethz.id.sws.swc.services;

public interface IMultiClientItem {

	/** Client name for a single user to select. */
	String getLabel();

	/**
	 * Identifier of the client, paired with its selectable label.
	 */
	String getId();

}
