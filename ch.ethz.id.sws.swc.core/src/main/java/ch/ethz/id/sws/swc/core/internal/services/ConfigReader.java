/*
 * Builds UserAdmin group roles from a JSON permissions file in the working directory.
 * configurePermissions creates a throwaway instance, whose readJsonPermissions takes the file list
 * from getPermissionFiles and returns the first one parseJsonFile can read. Each top-level key of
 * that object is a permission, and its array value names the groups granted it. Both become group
 * roles, and each group is mapped to the permission through UserAdminHelper.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.core.util.UserAdminHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;
import org.eclipse.rap.json.JsonValue;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to read permissions from certain configuration file. Used in
 * {@link UserAdminImpl}.
 */
public class ConfigReader {

	private static final Logger LOG = LoggerFactory.getLogger(ConfigReader.class);

	private ConfigReader() {
	}

	/**
	 * Collects all the files whose name ends with `permissions.json` contained
	 * directly in the application's working directory.
	 * 
	 * @return returns collection of `permissions.json` Files
	 */
	private List<File> getPermissionFiles() {
		// The match is on the file name suffix only, so both "permissions.json" and
		// "core_permissions.json" are picked up.
		DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {
			public boolean accept(Path file) throws IOException {
				return file.toFile()
						.getName()
						.endsWith("permissions.json");
			}
		};

		// The absolute path of an empty relative path is the process working directory; only its
		// direct entries are listed, not subdirectories.
		String appRoot = new File("").getAbsolutePath();
		List<File> files = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(appRoot), filter)) {
			for (Path path : ds) {
				files.add(path.toFile());
			}
		} catch (IOException exc) {
			// A listing failure is logged and not rethrown, so the caller gets whatever files were
			// collected before it, possibly none.
			LOG.error("Unable to list the directory content of {}.", appRoot, exc);
		}

		return files;
	}

	/**
	 * Parses the given file as a JSON object.
	 * 
	 * @param file the file to parse
	 * @return the parsed JSON object
	 * @throws FileNotFoundException if the file cannot be opened
	 * @throws IOException if reading the file fails
	 */
	private JsonObject parseJsonFile(File file) throws FileNotFoundException, IOException {
		JsonObject parsedObject;
		try (Reader reader = new FileReader(file)) {
			parsedObject = JsonObject.readFrom(reader);
		}
		return parsedObject;
	}

	/**
	 * Reads content from possible configuration files. As soon as one can be
	 * used, the content is returned. The order of the files is unspecified.
	 * 
	 * @return Returns a JsonObject bearing the requested keys with the list of
	 *         their associated values (Json arrays found at configuration
	 *         files). If no file can be read, JsonObject bearing no properties
	 *         is returned.
	 */
	protected JsonObject readJsonPermissions() {
		List<File> files = getPermissionFiles();
		for (File file : files) {
			try {
				// Returning here ignores every later file; a file that cannot be opened or read
				// falls through to the next one instead.
				return parseJsonFile(file);
			} catch (IOException e) {
				continue;
			}
		}
		// So far, no values.
		return new JsonObject();
	}

	/**
	 * Configures the UserAdmin permissions according to separate config file
	 * 
	 * @param userAdmin UserAdmin for which configuration should be changed
	 * @return true if successful
	 */
	public static boolean configurePermissions(UserAdmin userAdmin) {
		// Groups already created, so each is created only once.
		Set<String> createdGroups = new HashSet<>(10);

		// The expected shape is {"read": ["staff"], "write": ["staff", "admin"]}; this creates
		// roles read, write, staff and admin, with staff created only once thanks to createdGroups
		// and mapped to both permissions.
		JsonObject config = new ConfigReader().readJsonPermissions();
		for (String permission : config.names()) {
			// Create permission
			userAdmin.createRole(permission, Role.GROUP);

			// Assign the groups to which the given permission is granted.
			JsonArray groups = config.get(permission)
					.asArray();
			for (Iterator<JsonValue> groupNames = groups.iterator(); groupNames.hasNext();) {
				// For a permission whose name ends in "swc_map_permissions" the role itself is
				// still created above, but its array entries are only stepped over, so no group
				// roles or mappings come from it.
				if (!permission.endsWith("swc_map_permissions")) {
					String groupName = groupNames.next()
							.asString();

					// Create group if necessary
					if (!createdGroups.contains(groupName)) {
						userAdmin.createRole(groupName, Role.GROUP);
						createdGroups.add(groupName);
					}
					UserAdminHelper.mapGroupToPermission(userAdmin, groupName, permission);
				} else {
					groupNames.next();
				}
			}
		}

		// Only ever returns true; a failure while reading the JSON values or creating roles
		// surfaces as an exception from the calls above, not as false.
		return true;
	}

}
