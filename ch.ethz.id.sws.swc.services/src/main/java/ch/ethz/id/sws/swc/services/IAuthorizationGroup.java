package ch.ethz.id.sws.swc.services;

/**
 * A named authorization rule, applied according to its position.
 */
public interface IAuthorizationGroup {
	
	/**
	 * @return the (format) of rule: 
	 * 
	 *    groupname: <re-expr>,
	 *    groupname: <re-expr> + <re-expr>,
	 *    
	 *    re-expr:   (user|host)<op><constant>
	 *    op: >, <, =, =~, ^, $
	 */
	public String getName();

	/** determines in which order this group is activated */
	public int getPosition();

}
