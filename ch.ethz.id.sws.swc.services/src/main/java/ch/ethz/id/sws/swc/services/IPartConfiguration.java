package ch.ethz.id.sws.swc.services;

/**
 *
 * Configuration of a part contributed to the application model.
 * 
 * @model kind="interface"
 *
 */
public interface IPartConfiguration {

	/** determines the order in which parts are added to a sash. If this is -1, the part is added in any order 
	 * by the model processor. */
	int getPosition();
	
	/** The permissions an user must have for that part to be added to the model. 
	 * Leave empty () if no restriction exists. */
	public String getPermission() ;

	/** The ID of the part to create */
	String getPartId();
	
}
