package ch.ethz.id.sws.swc.services.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Person object. We can rely on the data and do not need to worry
 * about the implementation class. Missing values are returned as empty strings.
 *
 */
public class PersonObject {

	/**
	 * Each key holds at most one value in this person object.
	 */
	public enum Key { FIRSTNAME, FAMILYNAME, FULLNAME, MAIL, NETHZ, NPID, PERSID }
	
    private final Map<Key, String> values = new HashMap<>();

    /**
     * Stores the value under the key, replacing any earlier one, and returns this object so calls
     * can be chained.
     */
    public PersonObject set(String value, Key key) {
    	this.values.put(key, value);
        return this;
    }

    /**
     * A missing key or a stored null both come back as an empty string, so getters never return
     * null.
     */
    private String getValue(Key key) {
    	String value = values.get(key);
        return value == null ? "" : value;
    }
    
    public String getFirstname() { return getValue(Key.FIRSTNAME); }

    public String getFamilyname() { return getValue(Key.FAMILYNAME); }

    public String getFullname() { return getValue(Key.FULLNAME); }

    public String getMail() { return getValue(Key.MAIL); }

    public String getNethz() { return getValue(Key.NETHZ); }

    public String getNpid() { return getValue(Key.NPID); }

    public String getPersId() { return getValue(Key.PERSID); }

    
    /**
     * With only FULLNAME set, this yields "Ann [ / ]" because absent values format as empty
     * strings.
     */
    @Override
    public String toString() { return String.format("%s [%s / %s]", getFullname(), getMail(), getNethz()); }
    
}
