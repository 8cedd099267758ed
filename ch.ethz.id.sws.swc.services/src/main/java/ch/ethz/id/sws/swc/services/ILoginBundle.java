/*
 * Factory for an Equinox security login context that runs an authentication.
 */
package ch.ethz.id.sws.swc.services;

import org.eclipse.equinox.security.auth.ILoginContext;

public interface ILoginBundle {

	ILoginContext createContext();

}
