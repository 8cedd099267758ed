/*
 * Creates, saves, deletes and reloads users, finds one by name, real name or mail, and lists users
 * and roles.
 */
package ch.ethz.id.sws.swc.services.user;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public interface IUserManager {

	/**
	 * Each of save, delete and reload returns an IUserManager, so their calls can be chained.
	 */
	IUserManager save(IUser u);

	IUserManager delete(IUser u) throws IOException;

	IUser create();

	List<IUser> getUsers();

	IUserManager reload();

	Optional<IUser> findUser(String userName, Optional<String> realName, Optional<String> mail);

	List<IRole> getRoles();

}
