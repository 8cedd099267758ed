/*
 * Loads users from a users.csv file in a userStore folder under the current working directory and
 * saves them back to it. The folder and file are created if absent. Reading parses one user per
 * line, and writing replaces the whole file with the manager's string form.
 */
package ch.ethz.id.sws.swc.users.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UserStore {

	private static final Logger LOG = LoggerFactory.getLogger(UserStore.class);
	
	private UserStore() {

	}

	public static UserManager createUserManager() throws IOException {
		// The loaded list is copied into a new ArrayList before it goes to the manager.
		return new UserManager(new ArrayList<>(getUsers()), Optional.empty(), Optional.empty());
	}

	protected static List<User> getUsers() throws IOException {
		List<User> users = new ArrayList<>(20);

		File csv = getFileChecked();
		try (Stream<String> stream = Files.lines(csv.toPath()) ) {
				// Every line, blank ones included, goes to User.fromCSV. An empty file yields an
				// empty list.
				stream.forEach( line -> users.add(User.fromCSV(line, Optional.empty())));
		}
		return users;
	}
	
	public static void write(UserManager userManager) {
		try {
			File csv = getFileChecked();
			// same charset as Files.lines uses when reading the file back
			Files.write(csv.toPath(), userManager.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException exc) {
			// Write errors are only logged, so the caller gets no signal that saving failed.
			LOG.error("Unable to write the content to the users.csv file!", exc);
		}
	}

	private static File getFileChecked() throws IOException {
		// new File("").getAbsolutePath() resolves to the process's working directory.
		File workDir = new File(new File("").getAbsolutePath(), "userStore");
		if (!workDir.exists()) {
			workDir.mkdirs();
		}
		File csv = new File(workDir, "users.csv");
		if (!csv.exists()) {
			csv.createNewFile();
		}
		return csv;
	}
}
