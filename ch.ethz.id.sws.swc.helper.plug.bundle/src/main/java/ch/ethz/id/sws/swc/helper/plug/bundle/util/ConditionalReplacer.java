package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces placeholders in a template by one text or another, depending on a condition.
 */
public class ConditionalReplacer {

	private final List<String[]> replacements = new ArrayList<>();

	private boolean condition;

	/**
	 * @param placeholder the text to replace
	 * @param whenTrue    its replacement while the condition holds
	 * @param whenFalse   its replacement otherwise
	 * @return this replacer
	 */
	public ConditionalReplacer add(final String placeholder, final String whenTrue, final String whenFalse) {
		replacements.add(new String[] { placeholder, whenTrue, whenFalse });
		return this;
	}

	public void setCondition(final boolean condition) {
		this.condition = condition;
	}

	public String replace(final String template) {
		String out = template;
		for (final String[] replacement : replacements) {
			out = out.replace(replacement[0], condition ? replacement[1] : replacement[2]);
		}
		return out;
	}
}
