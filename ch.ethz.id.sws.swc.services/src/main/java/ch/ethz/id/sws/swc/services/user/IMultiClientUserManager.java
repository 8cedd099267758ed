package ch.ethz.id.sws.swc.services.user;

import java.util.List;

/**
 * Provides a user management interface with multi-client capability
 */
public interface IMultiClientUserManager extends IUserManager {

	List<IClient> getClients();

	/**
	 * Column specifications used to build the user table.
	 */
	IColumnFactory[] getColumnSpecs();

	void save(IClient selectedClient);

}
