package ch.ethz.id.sws.swc.rte;

import ch.ethz.id.sws.swc.rte.config.RTEConfigurator;

import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class RichTextWidget extends RichTextEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Multi-line, wrapping editor with a vertical scrollbar and a border, shared by both
	 * constructors.
	 */
	private static final int STYLE = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
	private static final String NL = "\n";

	private static final String BR = "<br/>";

	private static final String LT = "&lt;";
	private static final String START_OL_REPL = LT + "ol>";
	private static final String START_UL_REPL = LT + "ul>";

	private record Replacer(String target, String replacement) {
	}

	/**
	 * Applied to the first text only, so the tags that CLEANUPS escaped to "&lt;" in stored text
	 * become real tags again before the editor sees them.
	 */
	private static final Replacer[] APPLY = { new Replacer(LT, "<") };

	/**
	 * Order matters: paragraph tags become "<br/>" first, so the last two entries can drop a
	 * "<br/>" directly before an escaped list start.
	 */
	private static final Replacer[] CLEANUPS = {
			new Replacer("<p>", ""),
			new Replacer("</p>" + NL, BR),
			new Replacer("<u>", LT + "u>"),
			new Replacer("</u>", LT + "/u>"),
			new Replacer("&ouml;", "ö"),
			new Replacer("&uuml;", "ü"),
			new Replacer("&auml;", "ä"),
			new Replacer("&Ouml;", "Ö"),
			new Replacer("&Uuml;", "Ü"),
			new Replacer("&Auml;", "Ä"),
			new Replacer("<ol>", START_OL_REPL),
			new Replacer("</ol>", LT + "/ol>"),
			new Replacer("<ul>", START_UL_REPL),
			new Replacer("</ul>", LT + "/ul>"),
			new Replacer("<li>", LT + "li>"),
			new Replacer("</li>", LT + "/li>"),
			new Replacer("<s>", LT + "s>"),
			new Replacer("</s>", LT + "/s>"),
			new Replacer("<br/>" + NL + START_OL_REPL, NL + START_OL_REPL),
			new Replacer("<br/>" + NL + START_UL_REPL, NL + START_UL_REPL) };

	private String textOrig;

	public RichTextWidget(final Composite parent, RTEConfigurator editorConfig) {
		super(parent, editorConfig.create(), STYLE);
	}

	public RichTextWidget(final Composite parent, boolean showAll) {
		super(parent, new RTEConfigurator().create(showAll), STYLE);
	}

	@Override
	public void setText(String text) {
		if (text == null)
			return;

		// Only the first non-null text is processed and kept as the baseline; later calls pass
		// text through unchanged and leave textOrig as it is.
		if (textOrig == null) {
			textOrig = process(text, APPLY);
			super.setText(textOrig);
		} else {
			super.setText(text);
		}
	}

	/**
	 * False until a first text has been set, and false while the content still equals that
	 * baseline, apart from the line breaks and tabs that the editor lays its markup out with.
	 */
	public boolean hasChanged() {
		if (textOrig == null || getText() == null
				|| getText().replaceAll("[\n\t]", "").equals(textOrig.replaceAll("[\n\t]", "")))
			return false;

		return true;
	}

	public boolean isEmpty() {
		// Tags and "&nbsp;" are stripped first, so markup with no visible text counts as empty.
		return getText().replaceAll("\\<.*?\\>", "").replace("&nbsp;", "").isBlank();
	}

	/**
	 * Returns "" when the editor has no text; otherwise the result of running CLEANUPS in order.
	 */
	public String getTextEdited() {
		return getText() == null ? "" : process(getText(), CLEANUPS);
	}

	/**
	 * Each replacer runs over the whole output of the one before it.
	 */
	private String process(String raw, Replacer[] replacers) {
		String processed = raw;
		for (Replacer replacer : replacers) {
			processed = processed.replace(replacer.target(), replacer.replacement());
		}
		return processed;
	}

	/**
	 * Turns every "&lt;" back into "<", undoing the escaping done by CLEANUPS.
	 */
	public String unescape(String escaped) {
		return escaped.replace(LT, "<");
	}

}
