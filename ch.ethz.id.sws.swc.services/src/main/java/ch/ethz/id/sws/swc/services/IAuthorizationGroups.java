/*
 * Supplies the list of authorization groups, each with a name and a position.
 */
package ch.ethz.id.sws.swc.services;

import java.util.List;

public interface IAuthorizationGroups {
	
	public List<IAuthorizationGroup> getGroups();

}
