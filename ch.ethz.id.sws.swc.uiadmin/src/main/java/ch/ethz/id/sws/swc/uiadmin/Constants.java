package ch.ethz.id.sws.swc.uiadmin;

/**
 * Holder for string constants only; the private constructor keeps it from being instantiated.
 */
public final class Constants {

	/**
	 * ID within the application model of the bundle
	 */
	static public final String ID_PART = "ch.ethz.id.sws.swc.uiadmin.part.permissions";
	
	/**
	 * Name of this bundle
	 */
	static public final String NAME = "ethz.swc.authorization.su";
	
	private Constants() {
	}
	
}
