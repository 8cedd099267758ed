/*
 * Starts the test LDAP server once, passes what it returns to LdapConfigHandler.updated, and
 * checks LdapSearcher results against fixed entries. Each test builds a fresh LdapSearcher and
 * compares sorted nethz values.
 */
package ch.ethz.id.sws.swc.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.ethz.id.sws.swc.security.TestLdap;
import ch.ethz.id.sws.swc.security.internal.service.LdapConfigHandler;
import ch.ethz.id.sws.swc.services.util.PersonObject;

/** P2: LdapSearcher finds people by name and by nethz in the project's slapd. */
class LdapSearcherIT {

	@BeforeAll
	static void configure() throws Exception {
		// Must happen before any search; as a @BeforeAll step it runs once, so both tests share
		// one server and configuration.
		new LdapConfigHandler().updated(TestLdap.start());
	}

	private static List<String> nethz(List<PersonObject> people) {
		// Sorting makes the comparison independent of the order the directory returns entries.
		return people.stream().map(PersonObject::getNethz).sorted().collect(Collectors.toList());
	}

	@Test
	void searchByNameMatchesPrefixesAndReadsAllFields() throws Exception {
		// Both entries match "Muster", so it is matched as a prefix and an empty second argument
		// adds no restriction; "An" then narrows it to one.
		assertEquals(List.of("amustermann", "mmuster"), nethz(new LdapSearcher().searchByName("Muster", "")));
		List<PersonObject> anna = new LdapSearcher().searchByName("Muster", "An");
		assertEquals(1, anna.size());
		PersonObject person = anna.get(0);
		assertEquals(List.of("amustermann", "anna.mustermann@users.example", "Anna Mustermann", "300500", "4713", "Mustermann", "Anna"),
				List.of(person.getNethz(), person.getMail(), person.getFullname(), person.getNpid(), person.getPersId(),
						person.getFamilyname(), person.getFirstname()));
	}

	@Test
	void searchByNethzWithFilterAndEscapedWildcard() throws Exception {
		assertEquals(List.of("mmuster"), nethz(new LdapSearcher().searchByNethz("mmu")));
		// addFilter returns the searcher so calls chain; with an empty nethz only the extra filter
		// narrows the result.
		assertEquals(List.of("mmuster"), nethz(new LdapSearcher().addFilter("(mail=max.*)").searchByNethz("")));
		// An asterisk is expected to be searched as text, so nothing matches.
		assertTrue(new LdapSearcher().searchByNethz("*").isEmpty());
	}
}
