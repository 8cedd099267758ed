/*
 * Immediate Declarative Services component that hands every IUseCase service to
 * UseCaseRegistry.INSTANCE and withdraws it on unbind, as EndpointComponent does for IEndPoint.
 * The reference is dynamic, so use cases of bundles started later join without a restart.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.services.IUseCase;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Component that registers the use cases (menus and parts) of the use-case bundles.
 */
@Component(
		name = "ch.ethz.id.sws.swc.core.usecase",
		service = { UseCaseComponent.class },
		immediate = true)
public class UseCaseComponent {

	@Reference(
			cardinality = ReferenceCardinality.MULTIPLE,
			policy = ReferencePolicy.DYNAMIC)
	public void addUseCase(IUseCase useCase) {
		UseCaseRegistry.INSTANCE.addUseCase(useCase);
	}

	public void removeUseCase(IUseCase useCase) {
		UseCaseRegistry.INSTANCE.removeUseCase(useCase);
	}

}
