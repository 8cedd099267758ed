/*
 * Reconfigures logback each time the component is activated or its configuration changes. The
 * configuration map supplies an optional config file name and the values for the log level and
 * name variables. A file name given relative to the working directory, or an existing absolute
 * path, is used if that file exists. Otherwise the logback.xml packaged in this bundle is loaded.
 * The variables are put into the context before the XML is parsed, so either file can refer to
 * them as ${log.level.swc}, ${log.level.other} and ${log.name}.
 */
package ch.ethz.id.sws.swc.log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures logback from the component's configuration, either through an external
 * config file or through the default config file bundled with this bundle.
 */
@Component(immediate = true, service = LoggingConfigHandler.class, configurationPid = LoggingConfigHandler.CONFIG_PID)
public class LoggingConfigHandler {
	protected static final String CONFIG_PID = "ethz.swc.log.logger";
	private static final Logger LOG = LoggerFactory.getLogger(LoggingConfigHandler.class);
	
	/**
	 * Used as the file name in the working directory when no config property is set, and as the
	 * bundle entry for the packaged fallback.
	 */
	private static final String CONFIG_FILE = "logback.xml";
	/**
	 * Configuration map keys; they share the component PID as prefix.
	 */
	private static final String PN_LEVEL_SWC = CONFIG_PID + ".level.swc";
	private static final String PN_LEVEL_OTHER = CONFIG_PID + ".level.other";
	private static final String PN_NAME = CONFIG_PID + ".name";
	private static final String PN_CONFIG = CONFIG_PID + ".config";
	
	/**
	 * Context property names that the logback XML can substitute as variables.
	 */
	private static final String VAR_NAME_LEVEL_SWC = "log.level.swc";
	private static final String VAR_NAME_LEVEL_OTHER = "log.level.other";
	private static final String VAR_NAME_NAME = "log.name";
	
	private static final String DFT_LEVEL = "WARN";
	private static final String DFT_NAME = "WARN";
	
	@Activate
	@Modified
	private void updated(Map<String, String> values)  {
		// Failures are only logged, so a bad logging config does not stop the component from
		// activating.
		try {
			configureLogback(values);
		} catch (JoranException | IOException exc) {
			LOG.error("Unable to configure slf4j/logback!", exc);
		}
	}

	private void configureLogback(Map<String, String> values) throws JoranException, IOException {
		// assume SLF4J is bound to logback-classic in the current environment
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		// Call context.reset() to clear any previous configuration, e.g. default configuration
		context.reset();
		// An empty name means the property was not set, and logback.xml in the working directory
		// is tried instead.
		String configFileName = values.getOrDefault(PN_CONFIG, "");

		if (configFileName.isEmpty()){
			processConfigFile(values, context, configurator, getFile(CONFIG_FILE));
		} else {
			processConfigFile(values, context, configurator, getFile(configFileName));
		}
		
	    // Prints the status messages that Joran collected while parsing, so config errors become
	    // visible.
	    StatusPrinter.print(context);
	}
	
	private boolean processConfigFile(Map<String, String> values, LoggerContext context, JoranConfigurator configurator, File configFile) throws JoranException, IOException {
		// Example: with no config property set and no logback.xml in the working directory, the
		// packaged file is loaded.
		return configFile.exists() ? configSpecial(values, configurator, context, configFile) : configDefault(values, configurator, context);
	}

	private boolean configDefault(Map<String, String> values, JoranConfigurator configurator, LoggerContext context) throws JoranException, IOException {
		LOG.info("SWC logging init: default logging - use Felix config admin to adjust!");
		prepareContext(values, context);
		// this code is reached when a proper config file doesn't exist
		// configure from default config file (embedded in jar presumably)
	    URL configUrl = FileLocator.find(FrameworkUtil.getBundle(LoggingConfigHandler.class), new Path(CONFIG_FILE), null);
	    // The bundle entry is read as a stream and closed after parsing.
	    try (InputStream in = configUrl.openStream()) {
	    	configurator.doConfigure(in);
	    }
	    return true;
	}

	private boolean configSpecial(Map<String, String> values, JoranConfigurator configurator, LoggerContext context, File configFile) throws MalformedURLException, JoranException {
		LOG.info("SWC logging init: logging configure through config file '{}'!", configFile.getAbsolutePath());
		// The variables are set before parsing so the external file can use them as well.
		prepareContext(values, context);
		// with this, the default doesn't get loaded at all
		configurator.doConfigure(configFile.toURI().toURL());
		return true;
	}

	private File getFile(String configFileName) {
		File file = new File(configFileName);
		// An absolute path is used as is only if the file exists.
		if (file.isAbsolute() && file.exists()) {
			return file;
		}
		// For example, "conf/log.xml" becomes "<working dir>/conf/log.xml". The caller checks
		// whether this file exists.
		return new File(new File("").getAbsoluteFile(), configFileName);
	}

	private void prepareContext(Map<String, String> values, LoggerContext context) {
		// Keys missing from the map fall back to WARN for both levels and for the name.
		context.putProperty(VAR_NAME_LEVEL_SWC, values.getOrDefault(PN_LEVEL_SWC, DFT_LEVEL));
		context.putProperty(VAR_NAME_LEVEL_OTHER, values.getOrDefault(PN_LEVEL_OTHER, DFT_LEVEL));
		context.putProperty(VAR_NAME_NAME, values.getOrDefault(PN_NAME, DFT_NAME));
	}
}
