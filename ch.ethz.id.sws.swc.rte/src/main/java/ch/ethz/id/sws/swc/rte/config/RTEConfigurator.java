/*
 * Builds rich text editor configurations with a trimmed toolbar: the fixed names are always
 * removed, and each configurable item is removed unless it was added through addToolbarItems.
 * Added items accumulate on the instance, so setDftLanguage and addToolbarItems must be called
 * before create to take effect. Because create(true) adds all configurable items to that same
 * list, every later create call on the same instance keeps them too.
 */
package ch.ethz.id.sws.swc.rte.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.nebula.widgets.richtext.RichTextEditorConfiguration;

@SuppressWarnings("restriction")
public class RTEConfigurator {

	private static final String[] TO_REMOVE_FIX = new String[] {
			"TextColor", "BGColor",
			"Outdent", "Indent",
			"JustifyLeft", "JustifyCenter", "JustifyRight", "JustifyBlock",
			"Font", "FontSize"
	};

	/**
	 * Each constant's name() is the string passed for removal, so the enum names must match the
	 * editor's button names.
	 */
	private static final ToolbarItem[] TO_REMOVE_CONFIGURABLE = new ToolbarItem[] { ToolbarItem.Underline,
			ToolbarItem.Strike, ToolbarItem.NumberedList, ToolbarItem.BulletedList, ToolbarItem.Bold, ToolbarItem.Italic,
			ToolbarItem.Subscript, ToolbarItem.Superscript };

	private Locale dftLanguage = Locale.GERMAN;

	private final List<ToolbarItem> toolbarItems = new ArrayList<>();

	public void setDftLanguage(Locale dftLanguage) {
		this.dftLanguage = dftLanguage;
	}

	/**
	 * Duplicates are skipped, and the instance is returned so calls can be chained.
	 */
	public RTEConfigurator addToolbarItems(ToolbarItem... items) {
		for (ToolbarItem item : items)
			if (!toolbarItems.contains(item))
				toolbarItems.add(item);

		return this;
	}

	public RichTextEditorConfiguration create() {
		RichTextEditorConfiguration rtConfig = new RichTextEditorConfiguration();
		rtConfig.setDefaultLanguage(dftLanguage);
		rtConfig.removeDefaultToolbarButton(createRemoveButtonConfig());
		return rtConfig;
	}

	/**
	 * With showAll set, all configurable toolbar items are enabled.
	 */
	public RichTextEditorConfiguration create(boolean showAll) {
		RichTextEditorConfiguration rtConfig = new RichTextEditorConfiguration();
		rtConfig.setDefaultLanguage(dftLanguage);

		if (showAll)
			addToolbarItems(TO_REMOVE_CONFIGURABLE);

		rtConfig.removeDefaultToolbarButton(createRemoveButtonConfig());
		return rtConfig;
	}

	private String[] createRemoveButtonConfig() {
		final List<String> toRemove = new ArrayList<>();
		toRemove.addAll(Arrays.asList(TO_REMOVE_FIX));
		for (ToolbarItem toolbarItem : TO_REMOVE_CONFIGURABLE) {
			// For example, with only Bold added, the other seven configurable names join the ten
			// fixed ones, giving 17 buttons removed.
			if (!toolbarItems.contains(toolbarItem))
				toRemove.add(toolbarItem.name());
		}
		return toRemove.toArray(new String[0]);
	}

}
