package ch.ethz.id.sws.swc.services;

/**
 * A menu set designates a group  of Menu Items.
 */
public interface IMenuSet {

	
	/**
	 * Identifier for this menu set
	 */
	String getSetID();

}
