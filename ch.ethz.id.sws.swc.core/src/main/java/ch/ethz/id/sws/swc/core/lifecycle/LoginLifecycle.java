/*
 * Drives the session start in an e4 RAP workbench. After the context is created, login sets the
 * browser exit message, opens a startup message shell, blocks in a retrying login and then closes
 * the shell. Once the model is built, prepareSessionView lets PartRenderer arrange the parts for
 * the logged-in user and then applies the configured locale.
 */
package ch.ethz.id.sws.swc.core.lifecycle;

import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.msg.SWCLocaleChangeService;
import ch.ethz.id.sws.swc.core.internal.services.LoginBundleManager;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;
import ch.ethz.id.sws.swc.core.util.UISessionHelper;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.equinox.security.auth.ILoginContext;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.ExitConfirmation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.useradmin.UserAdmin;

/**
 * LifeCycle processor for the initial login. 
 * <p>Shows a MOTD if present and triggers the behavior of loading and executing
 * the defined login context.
 *
 */
public class LoginLifecycle {


  /**
   * The result is true only when a login bundle exists and a login has succeeded. With no
   * LoginBundleManager or no bundle it is false and no login is attempted.
   */
  @PostContextCreate
	boolean login(Display display,
	    UserAdmin userAdmin,
	    MessageRegistry messageRegistry,
	    @Optional LoginBundleManager loginBundleManager,
	    SWCConfigHandler config) {
		RWT.getClient().getService(ExitConfirmation.class)
				.setMessage(messageRegistry.getMessages().LoginLifecycle_exitConfirmation);
	  // The shell is opened before the blocking login so the message stays visible during it, and
	  // it is closed once secLogin returns.
	  final Shell message = displayStartupMessage(display, config);
	  final boolean loginValue = secLogin(display, userAdmin, loginBundleManager);
	  message.close();
	  return loginValue;
	}
	
	private Shell displayStartupMessage(Display display, SWCConfigHandler config) {
    final Rectangle bounds = display.getPrimaryMonitor().getBounds();
    Shell shell = new Shell(display, SWT.SHEET);
    shell.setLayout(GridLayoutFactory.swtDefaults().create());
    final String message = config.getMessage();
    // An empty message still gives an opened shell, sized 0 by 0, so the caller can close it in
    // every case; getMessage must not return null here.
    if (message.isEmpty()) {
      shell.setSize(0, 0);
    } else {
      shell.setSize(bounds.width - 200,100);

      Text lblMessage = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
      lblMessage.setText(message);
      lblMessage.setLayoutData(GridDataFactory.swtDefaults().grab(true, false)
          .align(SWT.CENTER, SWT.FILL).create());
      lblMessage.pack();

      Rectangle shellBounds = shell.getBounds();
      // Centres the shell horizontally, 100 pixels from the top. For example, a monitor at x 0
      // that is 1200 wide gives a 1000-wide shell placed at x (1200 - 1000) / 2 = 100.
      shell.setLocation(bounds.x + (bounds.width - shellBounds.width) / 2, 100);
    }
    shell.open();
    
    return shell;
  }

  private boolean secLogin(Display display, UserAdmin userAdmin, LoginBundleManager loginBundleManager) {
	  if (loginBundleManager != null && loginBundleManager.getLoginBundle().isPresent()) {
		  // One login context is created and reused for every attempt. A LoginException only
		  // restarts the loop, so the method returns only after a successful login, while any
		  // other exception leaves it.
		  final ILoginContext context = loginBundleManager.getLoginBundle().get().createContext();
		  boolean loggedIn = false;
	    // retries until the login succeeds
	    while (!loggedIn) {
			  try {
		      context.login();
		      handleSubject(context.getSubject());
		      loggedIn = true;
				} catch (LoginException e) {}
	    }
	    return loginBundleManager.getLoginBundle().isPresent();
	  }
	  return false;
	}

  /**
   * A null subject is ignored, and no principals are stored in the UI session.
   */
  private void handleSubject(Subject subject) {
    if (subject != null) {
      // TODO if application should flaund permission checks add an test here
      // eg. if empty - exit
      
      UISessionHelper.setEthUserPrincipal(subject.getPrincipals());
    }
  }

  
  /**
   * Runs after the application model is built. It renders parts in non-deputy mode, which drops
   * parts that no configuration names, and then switches to the configured locale.
   */
  @ProcessAdditions
  void prepareSessionView(IEclipseContext context, MApplication application, UserAdmin userAdmin, SWCLocaleChangeService changeService, SWCConfigHandler configuration) {
    EModelService modelService = context.get(EModelService.class);

    (new PartRenderer(modelService, application))
      .render(userAdmin, context.get(EPartService.class), false);
    
    changeService.changeLocale(configuration.getLocale(), context);
  }
}
