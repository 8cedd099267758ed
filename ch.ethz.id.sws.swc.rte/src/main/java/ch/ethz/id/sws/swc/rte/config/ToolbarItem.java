/*
 * Toolbar buttons that RTEConfigurator can keep, each named as the editor names it.
 */
package ch.ethz.id.sws.swc.rte.config;

public enum ToolbarItem {
	Bold, Italic, Subscript, Superscript, Underline, Strike, NumberedList, BulletedList
}
