/*
 * Pairs an endpoint identifier with the RAP service handler that serves its requests.
 */
package ch.ethz.id.sws.swc.services;

import org.eclipse.rap.rwt.service.ServiceHandler;

public interface IEndPoint {

	String getId();
	ServiceHandler getEndpointHandler();
	
}
