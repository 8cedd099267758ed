/*
 * A row that is backed by one multi-client user.
 */
package ch.ethz.id.sws.swc.services.user;

public interface IRow {
	IMultiClientUser getUser();
}
