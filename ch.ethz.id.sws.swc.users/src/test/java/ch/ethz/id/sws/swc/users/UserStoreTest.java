/*
 * Checks the CSV user store through a manager from UserStore.createUserManager with both options
 * empty, working on files below the working directory. Before each test the stored file is removed
 * and the initial file is rewritten, so each test starts by seeding. The first test shows the seed
 * is taken only once; the second shows that edits and deletions reach the file a fresh manager
 * reads, and that an unnamed user is left out.
 */
package ch.ethz.id.sws.swc.users;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.model.User;
import ch.ethz.id.sws.swc.users.util.UserStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The user store as the users part uses it: users.csv below the working directory, seeded from initusers. */
class UserStoreTest {

	@BeforeEach
	void seed() throws Exception {
		// Without this, the file an earlier test stored would be found and no seeding would
		// happen.
		Files.deleteIfExists(Path.of("userStore", "users.csv"));
		Files.createDirectories(Path.of("initusers"));
		// The expected users show how a record is read: the blank line gives no user, the quotes
		// go and the space after each comma is dropped.
		Files.writeString(Path.of("initusers", "users.csv"), "mmuster, \"Max Muster\", max.muster@users.example, User\n\n"
				+ "jdoe, \"Jane Doe\", jane.doe@users.example, Admin\n");
	}

	private static IUserManager store() throws Exception {
		// Each call reads the files anew, so a second call sees what the first one wrote.
		return UserStore.createUserManager(Optional.empty(), Optional.empty());
	}

	private static List<String> lines(IUserManager manager) {
		return manager.getUsers().stream()
				.map(u -> String.join("|", u.getUserName(), u.getRealName(), u.getMail(), u.getRole().getName()))
				.collect(Collectors.toList());
	}

	@Test
	void theStoreIsSeededOnceFromTheInitialUsers() throws Exception {
		assertEquals(List.of("jdoe|Jane Doe|jane.doe@users.example|Admin", "mmuster|Max Muster|max.muster@users.example|User"),
				lines(store()));

		Files.writeString(Path.of("initusers", "users.csv"), "other, \"Other\", other@users.example, User\n");
		assertEquals(2, store().getUsers().size());
	}

	@Test
	void savedAndDeletedUsersReachTheFile() throws Exception {
		IUserManager manager = store();
		User max = (User) manager.findUser("mmuster", Optional.empty(), Optional.empty()).get();
		// A name with a comma and quotes reads back as Muster, Max: the comma is kept and the
		// quotes are dropped.
		max.setRealName("Muster, \"Max\"");
		max.setMail("max@users.example");
		manager.save(max);
		IUser jane = manager.findUser("jdoe", Optional.empty(), Optional.empty()).get();
		manager.delete(jane);
		// a user without a name (a new one not yet filled in) is not stored
		manager.save(new User());

		assertEquals(List.of("mmuster|Muster, Max|max@users.example|User"), lines(store()));
	}
}
