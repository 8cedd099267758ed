/*
 * Singleton that collects IEndPoint objects and turns each into an RWT service handler under its
 * id. Before init, end points are only buffered. init stores the Application, installs the passed
 * end points and then the buffered ones, and from then on add installs new end points at once.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.services.IEndPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.rap.rwt.application.Application;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry for {@link IEndPoint}. Needs a two-steps initialization:
 * <ul>
 * <li>Register the {@link IEndPoint}</li>
 * <li>Initialize entry points that have effects on the application itself --
 * that is, usually, on the service handlers</li>
 * </ul>
 * <p>
 * <strong>Note:</strong> This registry concerns Eclipse RWT and registers the
 * end points as RWT service handlers of an {@link Application}.
 * </p>
 */
public enum EndpointRegistry {
	INSTANCE;

	private static final Logger LOG = LoggerFactory.getLogger(EndpointRegistry.class);

	/**
	 * Copy-on-write so init can iterate while Declarative Services threads add or remove end
	 * points, without a ConcurrentModificationException.
	 */
	private final Collection<IEndPoint> endpoints = new CopyOnWriteArrayList<>();

	/**
	 * Stays null until init; add uses it to decide between buffering and immediate installation.
	 */
	private Application application;

	private EndpointRegistry() {
	}

	/**
	 * Registers the end point; it is kept until {@link #init} if no
	 * application is set yet, otherwise added to the application directly.
	 * 
	 * @param endPoint the end point to register
	 */
	synchronized void add(IEndPoint endPoint) {
		LOG.info("Endpoint {} registered.", endPoint.getId());
		if (application == null) {
			// Buffered end points stay in the list even after init installs them; end points added
			// after init are never stored here.
			endpoints.add(endPoint);
		} else {
			process(endPoint, application);
		}
	}

	void remove(IEndPoint endPoint) {
		// Only drops the end point from the buffer; a handler already added to the application is
		// not withdrawn here.
		endpoints.remove(endPoint);
	}

	/**
	 * Wrong encapsulation! One should
	 * {@link #init(Application, IEndPoint...)} in order to both set
	 * <code>this.application</code> and take care of possibly how to treat
	 * previously registered {@link IEndPoint}.
	 * 
	 * @deprecated Might be removed, as encapsulation-wise it is not great.
	 * @return The endpoints.
	 */
	@Deprecated
	public Collection<IEndPoint> getEndpoints() {
		return endpoints;
	}

	/**
	 * Sets the application and adds the given end points, then every
	 * previously registered end point whose id is not among them.
	 * 
	 * @param application the application to add the end points to
	 * @param initEndPoints the end points to add first
	 */
	public synchronized void init(Application application, IEndPoint... initEndPoints) {
		this.application = application;
		// Ids of the explicitly passed end points; a buffered end point with the same id is
		// skipped so the passed one keeps the handler. For example, buffered ids a and b with
		// init(app, b') install b' and then a.
		List<String> ids = new ArrayList<>(initEndPoints.length);

		for (IEndPoint endPoint : initEndPoints) {
			process(endPoint, application);
			ids.add(endPoint.getId());
		}

		for (IEndPoint endPoint : endpoints) {
			if (!ids.contains(endPoint.getId()))
				process(endPoint, application);
		}

	}

	/**
	 * Adds the end point's handler as service handler of the application.
	 * 
	 * @param endPoint the end point to add
	 * @param application the application to add it to
	 */
	private void process(IEndPoint endPoint, Application application) {
		application.addServiceHandler(endPoint.getId(), endPoint.getEndpointHandler());
		LOG.info("Added endpoint \"{}\".", endPoint.getId());
	}
}
