/*
 * Role with an identifier, a display label and optionally the clients it belongs to.
 */
package ch.ethz.id.sws.swc.services.user;

import java.util.Collections;
import java.util.Set;

public interface IRole {

	/** identifier */
	String getName();
	
	/** human readable, multi-language */
	String getLabel();
	
	/**
	 * The default is an immutable empty set, meaning the role is tied to no client.
	 */
	default Set<IClient> getClients() { return Collections.emptySet(); }
	
}
