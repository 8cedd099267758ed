package ch.ethz.id.sws.swc.services.util;

import ch.ethz.id.sws.swc.services.IMultiClientItem;

import java.security.Principal;
import java.util.Optional;

/**
 * Principal that exposes additional information on an user that has logged in.
 */
public interface IEthUserPrincipal extends Principal {

	/** Non-numeric PersonId. e.g.: jdoe */
	public String getNpid();

	/** Numeric ID of a user. e.g.: 123456 */
	public String getPersid();
	
	/**
	 * Login name, kept separate from the npid and persid identifiers.
	 */
	public String getUserName();

	/**
	 * By default a principal does not act as a deputy.
	 */
	default boolean isDeputy() { return false; }
	
	/** returns the client this user acts for, if any */
	default Optional<IMultiClientItem> getClient() { return Optional.empty(); }

}
