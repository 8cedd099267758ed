package ch.ethz.id.sws.swc.mail.service;

import ch.ethz.id.sws.swc.jpa.util.AbstractJDBCDataHandler;

import java.util.Map;

import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;

/**
 * The {@link JDBCDataHandler} allows to configure the JPA connection pool to the SWC database.
 * This component is required, if you want to use JPA. It is configured by means of
 * the configuration PID <pre>ethz.swc.mail.jdbc</pre>.
 */
@Component(immediate = true, 
		   service = JDBCDataHandler.class, 
		   configurationPid = JDBCDataHandler.CONFIG_PID)
public class JDBCDataHandler extends AbstractJDBCDataHandler {
    
	/* ------------------------------------------------------------------------
	 * Finals
	 * ---------------------------------------------------------------------- */
	
	/** The persistence PID, used to retrieve the configuration */
	protected static final String CONFIG_PID = "ethz.swc.mail.jdbc";
    
    /* ------------------------------------------------------------------------
     * Methods
     * ---------------------------------------------------------------------- */
    
    /**
     * Called when this component gets activated. This includes re-activation events
     * by {@link Modified modification} in the Configuration Admin.
     *  
     * @param values The properties
     * @throws ConfigurationException Thrown, when the configuration does not contain required data
     */
    @Activate
    @Modified
    public void update(Map<String, String> values)
    throws ConfigurationException {
    	// This runs on activation and again on every configuration change under the PID. Each run
    	// rebuilds the setup for the "swc-mail" unit with this bundle's class loader. A
    	// ConfigurationException from the base class propagates to the component runtime.
    	super.processToEntityManager("swc-mail", values, this.getClass().getClassLoader());
    }
    
    
    /**
     * Called when this component gets deactivated.
     */
    @Deactivate
    protected void deactivateComponent() {
        // This releases the factory set up in update. It is only set up again by a later
        // activation or configuration change.
        this.closeEntityManagerFactory();
    }

}
