/*
 * A named client that holds a set of roles and can add or remove them.
 */
package ch.ethz.id.sws.swc.services.user;

import java.util.Set;

public interface IClient {

	String getName();

	Set<IRole> getRoles();

	void addRole(IRole r);

	void removeRole(IRole r);
	
}
