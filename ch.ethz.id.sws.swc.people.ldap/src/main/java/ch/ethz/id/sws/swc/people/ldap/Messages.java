/*
 * Holds the localized texts of the people lookup dialog as public fields: column headers, field
 * labels, button captions, the title and the error and hint messages that PeopleLookup shows.
 */
package ch.ethz.id.sws.swc.people.ldap;

/**
 * Simple NLS bean
 * 
 */
public class Messages {

	public String PeopleLookup_colFirstname;
	public String PeopleLookup_colName;
	public String PeopleLookup_colMail;
	public String PeopleLookup_colNethz;
	public String PeopleLookup_lblNethz;
	public String PeopleLookup_lblName;
	public String PeopleLookup_lblFirstname;
	public String PeopleLookup_dlgTitle;
	public String PeopleLookup_msgError;
	public String PeopleLookup_msgTriggerNethz;
	public String PeopleLookup_msgNoEntries;
	public String PeopleLookup_btnSearch;
	public String PeopleLookup_msgMandatory;
	public String PeopleLookup_btnCancel;
	public String PeopleLookup_msgTriggerName;

}
