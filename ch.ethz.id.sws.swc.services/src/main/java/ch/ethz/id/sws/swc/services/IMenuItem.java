package ch.ethz.id.sws.swc.services;

import java.util.Optional;

/**
 * A menu element with a position, a handler and optional tag and bundle data.
 */
public interface IMenuItem extends IMenuElement {

	/**
	 * Keep in mind that menu merging occurs from the bottom to the top of the
	 * file DefaultApplicationPart.e4xmi. Right click in the Model Tree view at the edit pane
	 * to see the merged menu structure.<P>
	 * 
	 * - Positive: after the existing part with the same name in the menu
	 * hierarchy.<br>
	 * - Negative: before the existing part with the same name in the menu
	 * relation<br>
	 * hierarchy.
	 * 
	 */
	int getPosition();

	/** 
	 * may define either a full class name of a handler or an exposeServiceName of a handler service.
	 * In case of a full class name, there _must_ be a package folder /OSGI-INF/l10n defining 
	 * keys of the form %commandName and %commandDescription to provide the necessary strings:
	 * 
	 *   commandName=...
	 *   commandDescription=...
	 */
	String getHandlerName();

	/**
	 * Optional tag; an empty value means no tag is set.
	 */
	Optional<String> getTag();

	/**
	 * Optional bundle name; an empty value means none is given.
	 */
	Optional<String> getBundleName();

}
