package ch.ethz.id.sws.swc.core.internal.services;

import static org.junit.jupiter.api.Assertions.assertSame;

import ch.ethz.id.sws.swc.services.ILoginBundle;

import org.junit.jupiter.api.Test;

/** W2: the login bundle that replaces another stays, as Declarative Services binds it before unbinding the old one. */
class LoginBundleManagerTest {

	@Test
	void replacementStaysWhenTheOldBundleIsUnbound() {
		ILoginBundle old = () -> null;
		ILoginBundle replacement = () -> null;
		LoginBundleManager manager = new LoginBundleManager();
		manager.setLoginBundle(old);

		manager.setLoginBundle(replacement);
		manager.unsetLoginBundle(old);

		assertSame(replacement, manager.getLoginBundle().get());
	}
}
