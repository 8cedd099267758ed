/*
 * A user that also holds a set of clients and can add or remove them.
 */
package ch.ethz.id.sws.swc.services.user;

import java.util.Set;

public interface IMultiClientUser extends IUser {
	Set<IClient> getClients();
	void addClient(IClient c);
	void removeClient(IClient c);
}
