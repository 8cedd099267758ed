/*
 * Looks up people in the LDAP user tree and maps each result to a PersonObject. Callers first set
 * or add raw filter clauses, then call searchByName or searchByNethz. The search method appends an
 * escaped prefix clause and runs one subtree search over all collected clauses. The connection
 * settings come from LdapConfigHelper, and each search opens and closes its own directory context.
 */
package ch.ethz.id.sws.swc.security.util;

import ch.ethz.id.sws.swc.security.internal.service.LdapConfigHelper;
import ch.ethz.id.sws.swc.services.util.PersonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapSearcher {

	/**
	 * The order of these names matters twice: it fixes the attributes the search returns, and
	 * search reads them by index into the matching PersonObject keys.
	 */
	private static final String[] LDAP_FIELDS = { "cn", "mail", "gecos", "nPID", "persid", "sn", "givenname" };

	private final List<String> filters;

	public LdapSearcher() throws NamingException {
		this.filters = new ArrayList<>(7);
	}

	public LdapSearcher setFilter(String filter) {
		// This replaces all clauses gathered so far, including those added by earlier searches.
		this.filters.clear();
		return addFilter(filter);
	}

	public LdapSearcher addFilter(String filter) {
		// A null or empty filter is ignored, so setFilter(null) just clears the list.
		if (filter != null && !filter.isEmpty())
			this.filters.add(filter);
		return this;
	}

	/**
	 * Each term becomes a prefix match. Name "Mu" with firstname "An" adds (sn=Mu*) and
	 * (givenname=An*). An empty firstname searches by surname alone, and a null firstname throws
	 * NullPointerException.
	 */
	public List<PersonObject> searchByName(String name, String firstname) throws NamingException {
		if (firstname.isEmpty()) {
			this.filters.add(new StringBuilder("(sn=").append(escape(name)).append("*)").toString());
			return this.search(this.filters);
		}
		if (name.isEmpty()) {
			this.filters.add(new StringBuilder("(givenname=").append(escape(firstname)).append("*)").toString());
			return this.search(this.filters);
		}
		this.filters.add(new StringBuilder("(sn=").append(escape(name)).append("*)").toString());
		this.filters.add(new StringBuilder("(givenname=").append(escape(firstname)).append("*)").toString());
		return this.search(this.filters);
	}

	public List<PersonObject> searchByNethz(String nethz) throws NamingException {
		// The clause stays in the list after the search, so a later call on the same instance
		// combines with it.
		this.filters.add(new StringBuilder("(cn=").append(escape(nethz)).append("*)").toString());
		return this.search(this.filters);
	}

	// escapes the special characters of an LDAP filter value (RFC 4515)
	private static String escape(String value) {
		// Escaping turns a*b into a\2ab, so user input cannot widen or break the filter.
		if (value == null)
			return null;
		final StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				out.append("\\5c");
				break;
			case '*':
				out.append("\\2a");
				break;
			case '(':
				out.append("\\28");
				break;
			case ')':
				out.append("\\29");
				break;
			case '\0':
				out.append("\\00");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The context is closed in finally, so it is released whether the search returns normally or
	 * throws.
	 */
	private List<PersonObject> search(List<String> filters) throws NamingException {
		final InitialDirContext ctx = new InitialDirContext(LdapConfigHelper.INSTANCE.getLdapConfig());
		final List<PersonObject> out = new ArrayList<>();

		try {
			// Search base is fixed; scope and returned attributes come from getControls.
			final NamingEnumeration<SearchResult> results = ctx.search("ou=users,ou=nethz,ou=id,ou=auth,o=ethz,c=ch",
					getFilter(filters), getControls());
			while (results.hasMore()) {
				final SearchResult entry = results.next();
				final Attributes attributes = entry.getAttributes();
				out.add(new PersonObject().set(get(LDAP_FIELDS[0], attributes), PersonObject.Key.NETHZ)
						.set(get(LDAP_FIELDS[1], attributes), PersonObject.Key.MAIL)
						.set(get(LDAP_FIELDS[2], attributes), PersonObject.Key.FULLNAME)
						.set(get(LDAP_FIELDS[3], attributes), PersonObject.Key.NPID)
						.set(get(LDAP_FIELDS[4], attributes), PersonObject.Key.PERSID)
						.set(get(LDAP_FIELDS[5], attributes), PersonObject.Key.FAMILYNAME)
						.set(get(LDAP_FIELDS[6], attributes), PersonObject.Key.FIRSTNAME));
			}
			return out;
		} finally {
			ctx.close();
		}
	}

	private String getFilter(List<String> filters) {
		// The public searches always add a clause first, so the list is never empty here. Two
		// clauses (sn=Mu*) and (givenname=An*) become (&(sn=Mu*)(givenname=An*)).
		if (filters.size() == 1)
			return filters.get(0);
		return new StringBuilder("(&").append(filters.stream().collect(Collectors.joining())).append(")").toString();
	}

	private String get(String key, Attributes attributes) throws NamingException {
		final Attribute value = attributes.get(key);
		// A missing attribute gives an empty string, and for a multi-valued attribute only its
		// first value is read.
		return value == null ? "" : value.get().toString();
	}

	private SearchControls getControls() {
		final SearchControls out = new SearchControls();
		out.setReturningAttributes(LDAP_FIELDS);
		out.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return out;
	}

}
