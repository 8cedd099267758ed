package ch.ethz.id.sws.rls.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.ethz.id.sws.rls.util.GitHelper;
import ch.ethz.id.sws.rls.util.VersionNrUtil;
import ch.ethz.id.sws.rls.wizards.WRReleaseWizardPage.GitType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;

/**
 * The rules the release jobs rest on: the git mode and the version numbers.
 */
public class RulesTest {

	@Test
	public void gitModeFollowsTheCheckedOutBranchAndTag() throws Exception {
		try (Git git = Demo.gitProject("rls-rules")) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("rls-rules");
			assertEquals(GitType.MASTER, GitHelper.getType(project));
			// a new branch stands on master's commit: still a branch release
			git.checkout().setCreateBranch(true).setName("release").call();
			assertEquals(GitType.ON_BRANCH, GitHelper.getType(project));
			git.commit().setMessage("on the branch").setAllowEmpty(true).call();
			git.tag().setName("rls-rules-1.0.0-A-rc1").call();
			git.checkout().setName("refs/tags/rls-rules-1.0.0-A-rc1").call();
			assertEquals(GitType.ON_TAG, GitHelper.getType(project));
			// a commit on the detached HEAD, which no branch or tag points at
			git.commit().setMessage("detached").setAllowEmpty(true).call();
			assertEquals(GitType.UNDEFINED, GitHelper.getType(project));
		}
	}

	@Test
	public void versionNumbers() {
		assertEquals("1.2.0", VersionNrUtil.createReleasableVersion("1.2.0-SNAPSHOT"));
		assertEquals("rls-demo-1.2.0-A-rc1", VersionNrUtil.createReleasableVersion("rls-demo-1.2.0-A-rc1-SNAPSHOT"));
		assertEquals("1.2.0", VersionNrUtil.getFinalVersion("1.2.0-A-rc2"));
		assertEquals("1.2.0", VersionNrUtil.getFinalVersion("1.2.0"));
	}
}
