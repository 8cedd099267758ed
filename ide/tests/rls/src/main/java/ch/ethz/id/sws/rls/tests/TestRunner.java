package ch.ethz.id.sws.rls.tests;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Runs the @Test methods of the test classes (in name order) inside the IDE once the workbench is up, writes one
 * line per method to the file the system property rls.test.results names ("PASS name" or "FAIL name: message"),
 * then closes the workbench. Started by the org.eclipse.ui.startup extension; without that property it does nothing.
 */
public class TestRunner implements IStartup {

	private static final Class<?>[] TESTS = { RulesTest.class, ReleaseToolTest.class };

	@Override
	public void earlyStartup() {
		String results = System.getProperty("rls.test.results");
		if (results == null) {
			return;
		}
		List<String> lines = new ArrayList<>();
		for (Class<?> type : TESTS) {
			Method[] methods = type.getDeclaredMethods();
			Arrays.sort(methods, Comparator.comparing(Method::getName));
			for (Method method : methods) {
				if (method.isAnnotationPresent(Test.class)) {
					lines.add(run(type, method));
					System.out.println("test: " + lines.get(lines.size() - 1));
				}
			}
		}
		try {
			Files.write(Path.of(results), lines);
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private String run(Class<?> type, Method method) {
		String name = type.getSimpleName() + "." + method.getName();
		try {
			method.invoke(type.getDeclaredConstructor().newInstance());
			return "PASS " + name;
		} catch (InvocationTargetException exc) {
			exc.getCause().printStackTrace();
			return "FAIL " + name + ": " + String.valueOf(exc.getCause()).replace('\n', ' ');
		} catch (ReflectiveOperationException | RuntimeException exc) {
			exc.printStackTrace();
			return "FAIL " + name + ": " + exc;
		}
	}
}
