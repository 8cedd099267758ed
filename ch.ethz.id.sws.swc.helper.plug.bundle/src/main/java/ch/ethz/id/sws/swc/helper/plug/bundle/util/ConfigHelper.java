/*
 * Rewrites configuration/config.ini under a target folder so its bundles load from ./plugins and
 * start, then appends a port and settings and comments out some launcher keys. The constructor
 * reads the file, transform edits the text in memory, and save writes it back.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigHelper {
	
	private static final String NL = System.getProperty("line.separator");

	private static final String CONFIG_PATH = "configuration";

	private static final String CONFIG_FILE = "config.ini";

	private static final String ADD_LINES =
			"eclipse.ignoreApp=true" + NL +
			"org.osgi.service.http.port=%s" + NL +
			"osgi.configuration.cascaded=false" + NL;

	private static final String[] LINES_TO_COMMENT = {
			"eclipse.application=",
			"eclipse.p2.data.area=",
			"eclipse.p2.profile=",
			"osgi.framework.extensions=",
			"osgi.framework=",
	};


	private Path configPath;

	private String config;


	public ConfigHelper(Path target) throws IOException {
		configPath = Paths.get(target.toFile().getAbsolutePath(), CONFIG_PATH, CONFIG_FILE);
		config = new String(Files.readAllBytes(configPath));
	}

	public ConfigHelper transform(String port) {
		// names should be relative to this file (./plugins)
		config = config.replace("reference\\:file\\:", "reference\\:file\\:./plugins/");
		config = appendStart(config); // bundles should start
		// appendStart only handles entries followed by a comma, so the entry that ends a line is
		// caught here, and only when its start level is 4.
		config = config.replace(".jar@4" + NL, ".jar@4:start" + NL);

		config += String.format(ADD_LINES, port);
		
		// Keys match only after a line break in the platform separator, so a key on the first line
		// stays unchanged, as does a file that uses other line endings.
		for (String line : LINES_TO_COMMENT) {
			config = commentLine(line, config);
		}

		return this;
	}

	public boolean save() throws IOException {
		// WRITE alone does not truncate, but transform only inserts text, so the new content
		// always covers the old.
		Files.write(configPath, config.getBytes(), StandardOpenOption.WRITE);
		return true;
	}

	/**
	 * Append :start to eclipse bundle data
	 */
	private String appendStart(String input) {
		// The pattern runs over the config field, and transform passes that same text as input;
		// for example a.jar@3, becomes a.jar@3:start,.
		Matcher matcher = Pattern.compile(".jar@(\\d),").matcher(config);
		StringBuffer buf = new StringBuffer(input.length() * 2);

		while (matcher.find()) {
			matcher.appendReplacement(buf, String.format(".jar@%s:start,", matcher.group(1)));
		}
		matcher.appendTail(buf);

		return buf.toString();
	}

	/**
	 * Comment out lines starting with the given text
	 */
	private String commentLine(String lineStart, String input) {
		// lineStart is used as a regex, so its dots match any character; a match turns NL
		// eclipse.application= into NL #eclipse.application=.
		Matcher matcher = Pattern.compile(NL + "(" + lineStart + ")").matcher(config);
		StringBuffer buf = new StringBuffer(input.length() +2);

		while (matcher.find()) {
			matcher.appendReplacement(buf, String.format("%s#%s", NL,  matcher.group(1)));
		}
		matcher.appendTail(buf);

		return buf.toString();	}
	
}
