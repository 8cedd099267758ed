package ch.ethz.id.sws.swc.app;

import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.osgi.service.component.annotations.Component;

import ch.ethz.id.sws.swc.core.SWCApplication;

/**
 * The SWC web application: the one concrete SWCApplication, registered as the RAP ApplicationConfiguration
 * service, so that rwt.osgi serves it (entry point /app) and the e4 context finds it for the header title,
 * the About dialog and the not-authorized logout.
 */
@Component(service = ApplicationConfiguration.class)
public class SWCWebApplication extends SWCApplication {

	@Override
	public String getTitle() {
		return "SWC";
	}
}
