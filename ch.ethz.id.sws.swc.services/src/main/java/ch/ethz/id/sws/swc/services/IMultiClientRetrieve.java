package ch.ethz.id.sws.swc.services;

import java.util.List;
import java.util.Optional;

/**
 * Supplies the clients a user may choose from, given the user name and an optional real name.
 */
public interface IMultiClientRetrieve {

	/** Returns a filtered list for a given user. E.g. from database */
	public List<IMultiClientItem> getList(String username, Optional<String> realname);

}
