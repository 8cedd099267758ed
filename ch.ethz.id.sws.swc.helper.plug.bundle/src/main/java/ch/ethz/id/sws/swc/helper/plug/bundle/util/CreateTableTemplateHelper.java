/*
 * Builds the createTable code snippet from a template by inserting the optional messages and
 * editing arguments, then filling in the helper, class and model names.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.IOException;

public class CreateTableTemplateHelper extends AbstractTableViewTemplateHelper {
	
	public CreateTableTemplateHelper() {
		withMessagesRepl = new ConditionalReplacer().add("<<msg1>>", ", %2$s.this.messageRegistry.getMessages()", "")
				.add("<<msg2>>", ", %2$s.this.messageRegistry", "");
		withEditingSupportRepl = new ConditionalReplacer().add("<<edit1>>", ", dbHelperFactory", "");
	}
	
	
	public String generate(String dbHelperName, String className, String modelName) throws IOException {
		String tmpl = readTemplateChecked("TablePart.createTable.tmpl");
		tmpl = withEditingSupportRepl.replace(tmpl);
		tmpl = withMessagesRepl.replace(tmpl);
		
		// Format runs after the replacements so that their %2$s gets filled as well; with messages
		// on and className Foo, <<msg1>> ends as , Foo.this.messageRegistry.getMessages().
		return String.format(tmpl, dbHelperName, className, modelName);
	}
	
}
