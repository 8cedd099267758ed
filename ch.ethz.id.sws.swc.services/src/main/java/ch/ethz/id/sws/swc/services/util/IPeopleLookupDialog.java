/*
 * Dialog whose open call returns an int, after which the selected person can be read.
 */
package ch.ethz.id.sws.swc.services.util;

public interface IPeopleLookupDialog {

	public PersonObject getSelectedPerson();

	public int open();

}
