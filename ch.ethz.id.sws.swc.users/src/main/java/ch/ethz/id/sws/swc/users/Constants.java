package ch.ethz.id.sws.swc.users;

/**
 * Constants.
 */
public final class Constants
{
	/**
	 * Default path to the CSV file used to store user definitions.
	 */
	public static final String DFT_CSV_PATH = "userStore";

	/**
	 * Default path to the initial set of users to be imported
	 * if the CSV file does not exist.
	 */
	public static final String DFT_INITIAL_PATH = "initusers";

	/**
	 * File name to store the actual user information.
	 */
	public static final String CSV_FILE = "users.csv";

	/**
	 * Hidden constructor.
	 */
	private Constants()
	{
		// EMPTY
	}
}
