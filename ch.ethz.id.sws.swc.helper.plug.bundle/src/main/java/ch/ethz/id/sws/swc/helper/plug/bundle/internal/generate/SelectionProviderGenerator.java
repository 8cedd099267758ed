package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * Generator for the code for the {@link SelectionProvider} element of {@link ComboViewer}s that link to other data fields (foreign keys).
 */
public class SelectionProviderGenerator {
	
	/**
	 * Generated code uses the platform line separator, so the output differs between operating
	 * systems.
	 */
	private static final String NL = System.getProperty("line.separator");
	private static final String PREFIX = "provider";
	
	private final FieldValues field;
	
	/**
	 * Stays empty only for a null field, which is the no-op subclass.
	 */
	private String providerName = "";
	
	public SelectionProviderGenerator(FieldValues field) {
		this.field = field;
		if(field != null) {
			// Example: a field capitalized as "Owner" gives the provider name "providerOwner".
			this.providerName = String.format("%1$s%2$s", PREFIX, this.field.getCapitalized());
		}
	}
	
	/**
	 * Returns the field definition of this provider.
	 */
	public String getFieldDefinition() {
		return String.format("private SelectionProvider<%1$s> %2$s;", this.field.getCapitalized(), this.providerName);
	}
	
	/**
	 * Returns the initialization of the provider. Assumes the database helper is named 'dbHelper'.
	 */
	public String getProviderInit() {
		StringBuilder sb = new StringBuilder();
		sb.append("// TODO: 1) get selection from DB, 2) get label from selected element").append(NL);
		sb.append("%s = new SelectionProvider<>(dbHelper.get__(), sel -> sel.get__());");
		return String.format(sb.toString(), this.providerName);
	}
	
	/**
	 * Returns the widget configuration to load the combo box.
	 */
	public String getWidgetConfiguration() {
		// The placeholder %1$s is used twice, once per statement; each statement ends with a line
		// separator.
		return String.format("this.%1$s.setContentProvider(%2$s);%3$sthis.%1$s.setInput(%2$s.getElements());%3$s", this.field.getField(), this.providerName, NL);
	}
	
	public String getProviderName() {
		return this.providerName;
	}
	
	/**
	 * Returns true if the generator has code to provide. Overwrite to return false.
	 */
	public boolean isPresent() {
		return true;
	}

	/**
	 * Returns a no-op instance of this generator.
	 */
	public static SelectionProviderGenerator createNoOpProvider() {
		return new NoOpProviderGenerator();
	}
	
	/**
	 * A no-op provider generator.
	 */
	private static class NoOpProviderGenerator extends SelectionProviderGenerator {

		public NoOpProviderGenerator() {
			// A null field skips naming, so the overrides below must not touch the field.
			super(null);
		}

		@Override
		public boolean isPresent() {
			return false;
		}

		@Override
		public String getFieldDefinition() {
			return "";
		}

		@Override
		public String getProviderInit() {
			return "";
		}

		@Override
		public String getWidgetConfiguration() {
			return "";
		}
	}

}
