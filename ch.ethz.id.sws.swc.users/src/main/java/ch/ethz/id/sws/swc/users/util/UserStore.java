package ch.ethz.id.sws.swc.users.util;

import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.model.User;
import ch.ethz.id.sws.swc.users.model.UserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the filesystem access: reading / writing CSV ``store'' for the users.
 *
 */
public final class UserStore {

    /**
     * Logger instance for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(UserStore.class);

    /**
     * Private CTOR: no outside instantiations.
     */
    private UserStore() {
        /*
         * empty on purpose.
         */
    }

    /**
     * Creates a new instance of {@link IUserManager} backed by a {@link UserStore}.
     *
     * @param msgReg Registry to get and store the action-result-messages in.
     * @param cfg Configuration to determine which initial user-data is to be read from.
     * @return The new instance.
     * @throws IOException If some error occured during the file-operations.
     */
    public static IUserManager createUserManager(final Optional<MessageRegistry> msgReg,
            final Optional<ConfigHandler> cfg) throws IOException {

        // Reading the users may create the store file and seed it from the initial folder before
        // the manager is built.
        return new UserManager(UserStore.getUsers(msgReg, getInitChkd(cfg)), msgReg, cfg);

    }

    /**
     * Derives the initial-data-location-name to be checked for initial users.csv
     *
     * @param config Configuration to determine which initial user-data is to be read from.
     * @return Initial-data-location-name to be checked for initial users.csv
     */
    private static String getInitChkd(final Optional<ConfigHandler> config) {

        // Without a configuration the initial data is looked up in the "initusers" folder below
        // the working directory.
        return config.isPresent() ? config.get().getInitialPath() : "initusers";

    }

    /**
     * Gets the lists of users.
     *
     * @param msgReg Registry to get and store the action-result-messages in.
     * @param initPath Name of initial-data-location to be checked for initial users.csv
     * @return List of users read from the CSV-file.
     * @throws IOException If some error occured during the file-operations.
     */
    public static List<IUser> getUsers(final Optional<MessageRegistry> msgReg,
            final String initPath) throws IOException {

        final List<IUser> users = new ArrayList<>(20);

        final File csv = getFileChecked(initPath);

        // The stream is closed by try-with-resources; Files.lines decodes as UTF-8, matching the
        // encoding used by write.
        try (Stream<String> lines = Files.lines(csv.toPath())) {
            lines.forEach(line -> {
                // Blank or whitespace-only lines are skipped so a trailing newline does not yield
                // an empty user.
                if (!line.trim().isEmpty()) {
                    users.add(User.fromCSV(line, msgReg));
                }
            });
        }
        return users;

    }

    /**
     * Writes the list of users into the CSV-file.
     *
     * @param userManager The list of users.
     * @param initPath Name of initial-data-location to be checked for initial users.csv
     */
    public static void write(final UserManager userManager, final String initPath) {

        try {
            final File csv = getFileChecked(initPath);
            // Replaces the whole file with the manager's string form; a failure is only logged, so
            // callers never see it.
            Files.write(csv.toPath(), userManager.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException exc) {
            LOG.error("Unable to write the content to the users.csv file!", exc);
        }

    }

    /**
     * Provides the users.csv file.<br>
     * <ul>
     * <li>checks existence</li>
     * <li>if not there yet, takes it from init-folder</li>
     * </ul>
     *
     * @param initPath Name of initial-data-location to be checked for initial users.csv
     * @return csv-file
     * @throws IOException If some error occured during the file-operations.
     */
    private static File getFileChecked(final String initPath) throws IOException {

        // Resolved against the process working directory, so the store moves if the application is
        // started from another folder.
        final File csvDir = new File(new File("").getAbsolutePath(), "userStore");
        LOG.info("Looking up users (users.csv) in '{}'.", csvDir.getAbsolutePath());
        if (!csvDir.exists()) {
            csvDir.mkdirs();
        }

        final File csvFile = new File(csvDir, "users.csv");
        // The store is seeded only when users.csv is missing; an existing file, even an empty one,
        // is never overwritten from the init folder.
        if (!csvFile.exists()) {
            // The empty file is created first so that, if no initial file exists, the store starts
            // as an empty user list instead of failing to open.
            csvFile.createNewFile();
            copyInitialFile(initPath, csvFile);
        }

        LOG.info("Reading users (users.csv) from '{}'.", csvFile.getAbsolutePath());
        return csvFile;

    }

    /**
     * Provides the initial users.csv, if given/existing by copying it to workspace-folder.<br>
     * If doesn't exist -> starting with empty user-list.
     *
     * @param initPath From where to copy.
     * @param csvFile Where to copy to.
     * @throws IOException Unable to copy.
     */
    private static void copyInitialFile(final String initPath, final File csvFile) throws IOException {

        final File initDir = new File(new File("").getAbsolutePath(), initPath);
        if (initDir.exists()) {
            final File initFile = new File(initDir, "users.csv");
            if (initFile.exists()) {
                // REPLACE_EXISTING is required because the target was just created empty; without
                // it the copy would fail on the existing file.
                Files.copy(initFile.toPath(), csvFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

    }

}
