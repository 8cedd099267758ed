/*
 * Base for table-view template helpers whose subclasses must create both placeholder replacers;
 * each setter switches one on or off and returns this for chaining.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

public abstract class AbstractTableViewTemplateHelper extends TemplateHelper {
	
	protected ConditionalReplacer withMessagesRepl;
	
	protected ConditionalReplacer withEditingSupportRepl;
	
	
	public <T> T setWithMessages(boolean withMessages) {
		withMessagesRepl.setCondition(withMessages);
		return (T) this;
	}
	
	public <T> T setWithEditingSupport(boolean editingSupport) {
		withEditingSupportRepl.setCondition(editingSupport);
		return (T) this;
	}
	
}
