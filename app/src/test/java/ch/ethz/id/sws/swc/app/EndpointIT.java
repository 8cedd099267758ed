package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** W8: an IEndPoint service of a bundle (the test bundle, see usecase.Activator) is served as RAP service handler. */
class EndpointIT {

	@Test
	void endPointServiceOfABundleIsServedUnderItsId() throws Exception {
		assertEquals(200, WebApp.get().get("/app?servicehandler=usecase").statusCode());
	}
}
