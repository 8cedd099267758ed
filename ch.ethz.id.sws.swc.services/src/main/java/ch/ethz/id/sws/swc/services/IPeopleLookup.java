/*
 * Creates a people lookup dialog, given zero or more initial strings.
 */
package ch.ethz.id.sws.swc.services;

import ch.ethz.id.sws.swc.services.util.IPeopleLookupDialog;

public interface IPeopleLookup {

	public IPeopleLookupDialog createLookup(String... initial);
	
}
