/*
 * Wraps the JGit operations that a release workflow runs on the repository at projectDir. Each
 * public method opens its own Git handle in try-with-resources and closes it before returning, so
 * no repository state is kept between calls. Git API errors become WorkflowException, except in
 * getType and checkExistingTag, which log and return a fallback. secureCheckout is the shared
 * checkout step and tolerates an internal error whose message ends with "pom.xml".
 * checkOutForRelease snapshots a tag by checking it out in place, copying the working tree through
 * DirectoryHelper and then force-checking the earlier position back out.
 */
package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.wizards.WRReleaseWizardPage;
import ch.ethz.id.sws.rls.workflow.WorkflowException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class GitHelper {

	private final File projectDir;

	public GitHelper(final File projectDir) {
		this.projectDir = projectDir;
	}

	// **********************************************************************
	//
	// Commit method(s)
	//
	// **********************************************************************
	public boolean checkIn(final String message) throws WorkflowException {
		// Temporary pom files are removed first so that staging "." does not pick them up.
		DirectoryHelper.deleteTempPoms(projectDir);
		try (Git git = Git.open(projectDir)) {
			// Stages new and modified files in the whole working tree; without setUpdate, JGit's
			// add does not stage deletions.
			git.add() 
			.addFilepattern(".")
			.call();
			git.commit() 
			.setMessage(message)
			.call();
			return true;
		} catch (IOException | GitAPIException exc) {
			throw new WorkflowException(exc);
		}
	}

	public boolean checkOutForRelease(
			final String tagName, 
			final File checkOutDir) throws IOException, WorkflowException {
		try (Git git = Git.open(projectDir)) {
			// find the HEAD
			final Repository repo   = git.getRepository();
			// HEAD is resolved before switching so that the original branch or commit can be
			// restored after the copy.
			final ObjectId currentHead= repo.resolve( "HEAD" );
			// find the tag name
			ObjectId tag = repo.resolve(tagName);
			// An unresolvable tag returns false before anything in the working tree changes.
			if (tag==null) {
				return false;
			}
			// tag.getName() is the object id in hex, so this leaves HEAD detached at that commit.
			secureCheckout(git, tag.getName());
			DirectoryHelper helper = new DirectoryHelper(projectDir);
			helper.copy(checkOutDir);
			// Force discards any working tree differences so the switch back cannot fail on local
			// changes.
			git.checkout()
			.setName(getBranchName(currentHead, git))
			.setForce(true)
			.call();
			return true;
		} catch (GitAPIException exc) {
			throw new WorkflowException(exc);
		}
	}
	
	/**
	 * Returns the full ref name, for example "refs/heads/develop", of the first local branch whose
	 * tip equals the commit; if several branches share it, list order decides. With no match it
	 * returns the commit's hex id, which checkout accepts as a detached position.
	 */
	private String getBranchName(final ObjectId currentHead, final Git git) throws GitAPIException {
		List<Ref> branches = git.branchList().call();
		for (Ref branch:branches) {
			if (branch.getObjectId().equals(currentHead)) {
				return branch.getName();
			}
		}
		return currentHead.getName();
	}


	public String getBranchName() throws WorkflowException {
		try (Git git = Git.open(projectDir)) {
			// find the HEAD
			final Repository repo   = git.getRepository();
			final ObjectId   head   = repo.resolve( "HEAD" );
			return getBranchName(head, git);
		} catch (IOException | GitAPIException exc) {
			throw new WorkflowException(exc);
		}
	}

	// **********************************************************************
	//
	// Push method(s)
	//
	// **********************************************************************

	public boolean push(
			final String user, 
			final String pass, 
			final String branchName) throws IOException, WorkflowException {

		try (Git git = Git.open(projectDir)) {
			CredentialsProvider credentials = new UsernamePasswordCredentialsProvider(user, pass);
			// push branch to remote
			RefSpec refs = new RefSpec(branchName);
			git.push()
			.setRemote("origin")
			.setCredentialsProvider(credentials)
			.setRefSpecs(refs)
			.call();
			
			// push tags
			git.push()
			.setCredentialsProvider(credentials)
			.setPushTags()
			.call();
			return true;
		} catch (GitAPIException exc) {
			throw new WorkflowException(exc);
		}

	}

	public boolean pushReset(
			final String user, 
			final String pass, 
			final String branchName) throws IOException, WorkflowException {

		try (Git git = Git.open(projectDir)) {
			// The hard reset to HEAD drops uncommitted changes before pushing; push then opens a
			// second handle while this one is still open.
			git.reset() 
			.setMode(ResetCommand.ResetType.HARD)
			.call();
			push(user, pass, branchName);
			return true;
		} catch (GitAPIException exc) {
			throw new WorkflowException(exc);
		}
	}

	// **********************************************************************
	//
	// Special production release method(s)
	//
	// **********************************************************************

	public boolean createProduction() throws WorkflowException {
		try (Git git = Git.open(projectDir)) {
			// find the HEAD
			Repository repo = git.getRepository();
			// This commit, resolved before any switch, is the release that is later merged into
			// production.
			ObjectId head = repo.resolve("HEAD");
			boolean create = true;
			List<Ref> branches = git.branchList().call();
			for (Ref branch:branches) {
				// Prefix match, so any local branch whose name starts with "production" stops the
				// branch from being created.
				if (branch.getName().startsWith("refs/heads/production")) {
					create = false;
					break;
				}
			}
			if (create) {
				git.branchCreate()
				.setName("production")
				.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
				.setForce(true)
				.call();
			}

			secureCheckout(git, "production");

			// Fixed pauses separate the steps; an interrupt during them is wrapped in
			// WorkflowException like the Git errors.
			Thread.sleep(500);

			PullResult pullResult = git.pull().call();
			// A failed pull only logs a warning; the hard reset below then aligns the branch with
			// origin/production anyway.
			if (!pullResult.getMergeResult().getMergeStatus().isSuccessful()) {
				LogHelper.warn("Unable to pull from remote!");
			}

			Thread.sleep(500);

			//Reset current branch to origin/production
			git.reset()
			.setMode(ResetCommand.ResetType.HARD)
			.setRef(String.format("%s/%s", "origin", "production"))
			.call();

			Thread.sleep(500);

			//merge work branch into production branch
			MergeResult result = git.merge()
					.include(head)
					.setStrategy(MergeStrategy.THEIRS)
					.call();
			Thread.sleep(1000);

			if (! result.getMergeStatus().isSuccessful()) {
				LogHelper.warn("Unable to merge release into production branch! Please do merge manually.");
			}

			// This commit runs whether or not the merge succeeded.
			git.commit().setMessage("[ethz-cq-release] final release").call();

			return true;
		} catch (IOException | GitAPIException | InterruptedException exc) {
			throw new WorkflowException(exc);
		}

	}
	
	private void secureCheckout(final Git inGit, final String inSource) throws GitAPIException {
	    // switch to branch
        try {
            inGit.checkout()
            .setName(inSource) 
            .call();
        } catch (JGitInternalException jgitExc) {
            // A checkout conflict reported on a pom.xml is swallowed, so the method can return
            // without having switched; any other internal error is rethrown.
            if (!jgitExc.getMessage().endsWith("pom.xml")) {
                throw jgitExc;
            }
        }
	}
	
	public void switchTo(final String inBranchName) throws WorkflowException {
        try (Git git = Git.open(projectDir)) {
            
            secureCheckout(git , inBranchName);
            
        } catch (IOException | GitAPIException exc) {
            throw new WorkflowException(exc);
        }
	}
	
	/**
	 * True when HEAD equals the tip of a local branch or the commit of a tag; a detached HEAD
	 * elsewhere gives false.
	 */
	public static boolean checkGitCheckOut(final URI locationURI) throws IOException, WorkflowException {
		try (Git git = Git.open(new File(locationURI))) {
			// find the HEAD
			final Repository repo   = git.getRepository();
			final ObjectId   head   = repo.resolve( "HEAD" );
			// find branch?
			List<Ref> branches = git.branchList().call();
			for (Ref branch:branches) {
				if (branch.getObjectId().equals(head)) {
					return true;
				}
			}
			// find tag?
			List<Ref> tags = git.tagList().call();
			for (Ref tag:tags) {
				// An annotated tag is peeled to the commit it points at.
				final Ref peeled = repo.getRefDatabase().peel(tag);
				// Lightweight tags have no peeled id, so their own object id, already the commit,
				// is compared.
				final ObjectId tagged = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
				if (tagged.equals(head)) {
					return true;
				}
			}
			return false;
		} catch (GitAPIException exc) {
			throw new WorkflowException(exc);
		}
	}
	
	public static WRReleaseWizardPage.GitType getType(final IProject project) {
		try (Git git = Git.open(new File(project.getRawLocationURI()))) {
		    // find the HEAD
            final Repository repo   = git.getRepository();
            final ObjectId   head   = repo.resolve( "HEAD" );
            // The map is keyed by peeled id, so annotated tags are found under the commit they
            // point at.
            Map<AnyObjectId, Set<Ref>> refs = repo.getAllRefsByPeeledObjectId();
            // refs.get returns null when nothing points at HEAD; HEAD itself is no branch or tag.
            Set<Ref> headRefs = refs.get(head);
            if (headRefs == null || headRefs.stream().allMatch(ref -> Constants.HEAD.equals(ref.getName()))) {
                return WRReleaseWizardPage.GitType.UNDEFINED;
            }
            // When HEAD carries both a tag and the checked-out master branch, set iteration order
            // decides which type is returned.
            for (Ref ref:headRefs) {
                String name = ref.getName();
                if (name.startsWith(Constants.R_TAGS)) {
                    return WRReleaseWizardPage.GitType.ON_TAG;
                }
                // Only the checked-out branch counts, so another branch at master's commit is no
                // master. Prefix match, so a branch like "masterX" also counts as master.
                if (name.equals(repo.getFullBranch()) && name.startsWith(Constants.R_HEADS+Constants.MASTER)) {
                    return WRReleaseWizardPage.GitType.MASTER;
                }
            }
            // Reached when refs point at HEAD but none is a tag or the checked-out master, for
            // example a checked-out feature branch.
            return WRReleaseWizardPage.GitType.ON_BRANCH;
		} catch (IOException exc) {
			LogHelper.error("Unable to find GIT head!", exc);
			return WRReleaseWizardPage.GitType.UNDEFINED;
		}
	}

    /**
     * <p>checkExistingTag.</p>
     *
     * @param project
     *            a {@link org.eclipse.core.resources.IProject} object.
     * @param tagName
     *            name of the tag.
     * @return <code>false</code> if the given tag was not found.
     */
    public static boolean checkExistingTag(
            final IProject project, 
            final String tagName) {
        try (Git git = Git.open(new File(project.getRawLocationURI()))) {
            List<Ref> tags = git.tagList().call();
            for (Ref tag:tags) {
                // Suffix match on the full ref name, so tagName "1.0" also matches
                // "refs/tags/v1.0".
                if (tag.getName().endsWith(tagName)) {
                    return true;
                }
            }
            return false;
        } catch (IOException | GitAPIException exc) {
            LogHelper.error("Unable to check existing tags!", exc);
            return false;
        }
    }

}
