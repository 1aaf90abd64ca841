/*
 * Implements the repository access with JGit, finding the git directory by searching upward from
 * the project's absolute path. The methods that read the repository open it through open and close
 * it with try-with-resources, turning JGit and I/O failures into FesaException. projectStatus
 * limits git status to the project's path inside the work tree. doesTagExist builds the tag name
 * from the first design or deploy document in the project's src folder. getProjectBranch treats
 * main and master as the main branch.
 */
package cern.fesa.control.repository;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * The repository is git: a project is a working copy when it lies in a git work tree.
 */
public class GitRepositoryManager implements RepositoryManager {

    /**
     * Fails with a FesaException instead of building when no git directory is found above the
     * project, so callers get an error for a folder outside any work tree.
     */
    private static Repository open(File project) throws FesaException {
        FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(project.getAbsoluteFile());
        if (builder.getGitDir() == null) {
            throw new FesaException(project + " is not in a git work tree");
        }
        try {
            return builder.build();
        } catch (IOException e) {
            throw new FesaException("Could not open the repository of " + project, e);
        }
    }

    @Override
    public boolean isProjectWorkingCopy(File project) {
        return new FileRepositoryBuilder().findGitDir(project.getAbsoluteFile()).getGitDir() != null;
    }

    @Override
    public List<File> projectStatus(File project) throws FesaException {
        // Both the Git wrapper and the repository are closed when the status has been collected or
        // has failed.
        try (Repository repository = open(project); Git git = new Git(repository)) {
            File workTree = repository.getWorkTree().getCanonicalFile();
            // Both sides are made canonical so that relativize works through symlinks, and
            // backslashes become slashes for the git path filter. For example, work tree /ws with
            // project /ws/proj gives proj, and the work tree root itself gives an empty path.
            String path = workTree.toPath().relativize(project.getCanonicalFile().toPath()).toString().replace('\\', '/');
            // An empty path means the project is the work tree root, so the status is taken
            // without a path filter.
            Status status = path.isEmpty() ? git.status().call() : git.status().addPath(path).call();
            // The TreeSet merges uncommitted and untracked paths, drops duplicates and sorts them.
            Set<String> changed = new TreeSet<>(status.getUncommittedChanges());
            changed.addAll(status.getUntracked());
            List<File> files = new ArrayList<>();
            for (String file : changed) {
                // Git reports paths relative to the work tree, so they are resolved against it to
                // give absolute files.
                files.add(new File(workTree, file));
            }
            return files;
        } catch (IOException | GitAPIException e) {
            throw new FesaException("Could not get the status of " + project, e);
        }
    }

    @Override
    public boolean doesTagExist(File project, ProjectType type, Version version) throws FesaException {
        // A class project is tagged by its .design document, and every other project type by its
        // .deploy document.
        String extension = type == ProjectType.CLASS_PROJECT ? ".design" : ".deploy";
        File[] documents = new File(project, "src").listFiles((dir, name) -> name.endsWith(extension));
        if (documents == null || documents.length == 0) {
            throw new FesaException("No " + extension + " document in " + project);
        }
        // The entity name of the first document listed names the tag. For example, entity Foo with
        // a version printing as 1.2.0 gives Foo-1.2.0.
        String tag = new FesaDocument(documents[0]).read().getName() + "-" + version;
        try (Repository repository = open(project)) {
            // exactRef returns null when no ref of exactly that name exists, so a missing tag
            // gives false.
            return repository.exactRef("refs/tags/" + tag) != null;
        } catch (IOException e) {
            throw new FesaException("Could not read the tags of " + project, e);
        }
    }

    @Override
    public String getProjectBranch(File project) throws FesaException {
        try (Repository repository = open(project)) {
            String branch = repository.getBranch();
            // getBranch gives the short name of the current branch, and main or master map to
            // null.
            return "main".equals(branch) || "master".equals(branch) ? null : branch;
        } catch (IOException e) {
            throw new FesaException("Could not read the branch of " + project, e);
        }
    }
}
