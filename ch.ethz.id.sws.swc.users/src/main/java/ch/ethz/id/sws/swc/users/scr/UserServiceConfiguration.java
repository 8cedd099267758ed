package ch.ethz.id.sws.swc.users.scr;

/**
 * Component property type; each method reads a configuration property of the same name.
 */
public @interface UserServiceConfiguration {

    boolean getUser1();

    boolean getUser2();

    boolean getUser3();


    boolean getMailFld();

    boolean getPeopleLookup();

    String[] getLookupFilters();

    boolean isMultiClient();

    boolean isDeputyEnabled();

    /**
     * Returns the initial path where to find the initial users.csv file.
     */
    String initialPath();

}
