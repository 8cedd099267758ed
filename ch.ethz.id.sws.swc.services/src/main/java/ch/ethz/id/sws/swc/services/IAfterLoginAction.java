/*
 * Callback given a user name, with optional mail and name, that returns a boolean and supplies a
 * text description.
 */
package ch.ethz.id.sws.swc.services;

import java.util.Optional;

public interface IAfterLoginAction {

	public boolean execute(String user, Optional<String> mail, Optional<String> name);
	
	public String getDescription();
	
}
