package cern.fesa.control.repository;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

/**
 * Access to the repository holding the FESA projects.
 */
public interface RepositoryManager {

    /**
     * @return Whether the project lies in a working copy of the repository.
     */
    boolean isProjectWorkingCopy(File project) throws FesaException;

    /**
     * @return The files of the project with uncommitted changes (absolute paths).
     */
    List<File> projectStatus(File project) throws FesaException;

    /**
     * @return Whether the release tag <code>&lt;name&gt;-&lt;version&gt;</code> of the project's entity exists.
     */
    boolean doesTagExist(File project, ProjectType type, Version version) throws FesaException;

    /**
     * @return The derived branch the project is on, or null if it is on the main branch.
     */
    String getProjectBranch(File project) throws FesaException;
}
