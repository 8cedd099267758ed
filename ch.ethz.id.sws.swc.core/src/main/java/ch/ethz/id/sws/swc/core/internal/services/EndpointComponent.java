/*
 * Immediate Declarative Services component that forwards every bound IEndPoint service to
 * EndpointRegistry.INSTANCE and withdraws it on unbind. Because the reference policy is static,
 * the runtime does not rebind on a running instance; a change in the bound end points is handled
 * by deactivating and reactivating the component instead.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.services.IEndPoint;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component that registers End Points as service handlers to the
 * application under the query <code>?servicehandler=&lt;endpoint-id&gt;</code>.
 * <p>
 * <strong>Note:</strong> Don't use the constructor of this class. It is called
 * by the Service Declarative Component Manager and only needs to remain public.
 * </p>
 * <p>
 * Also take care that the {@link #addEndPoint(IEndPoint)} and
 * {@link #removeEndPoint(IEndPoint)} methods are not meant to be called when
 * only a fraction of the endpoints is to be taken into account. They are
 * registered upon bundle loading and consequently, the static reference policy
 * must be maintained.
 * </p>
 */
@Component(
		name = "ch.ethz.id.sws.swc.core.endpoint",
		service = { EndpointComponent.class },
		immediate = true)
public class EndpointComponent {

	private static final Logger LOG = LoggerFactory.getLogger(EndpointComponent.class);

	@Reference(
			cardinality = ReferenceCardinality.MULTIPLE,
			policy = ReferencePolicy.STATIC,
			policyOption = ReferencePolicyOption.GREEDY)
	public void addEndPoint(IEndPoint endPoint) {
		LOG.debug("Added end point '?servicehandler={}'.", endPoint.getId());
		EndpointRegistry.INSTANCE.add(endPoint);
	}

	// Matched as the unbind method by the Declarative Services naming rule that pairs an "add"
	// bind method with "remove". It only affects the registry's buffered list, see
	// EndpointRegistry.remove.
	public void removeEndPoint(IEndPoint endPoint) {
		LOG.debug("Removed end point '?servicehandler={}'.", endPoint.getId());
		EndpointRegistry.INSTANCE.remove(endPoint);
	}

}
