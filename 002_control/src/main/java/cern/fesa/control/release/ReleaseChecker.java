package cern.fesa.control.release;

import cern.fesa.control.repository.RepositoryManager;
import cern.fesa.control.resource.ClassProjectLocator;
import cern.fesa.control.validation.DocumentFixer;
import cern.fesa.control.validation.Validator;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;
import cern.fesa.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the pre check function for document release.
 * 
 */
public class ReleaseChecker {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseChecker.class);
    protected static final Validator VALIDATOR = new Validator();

    protected DocumentFixer documentFixer;
    protected ReleaseManager releaseManager;
    protected RepositoryManager repositoryManager;

    /**
     * Checks if the release of the documents for the given cpus is possible.
     * Potential problems will be written to the problems list. The check may be aborted
     * if a big problem is encountered.
     * @param documents The documents to release.
     * @param cpus The cpus to release for.
     * @param problems A list where potential problems with the release will be returned.
     * @param sortedDocumentsOut If this list is not null, it will contain the sorted documents after this function returns.
     * @return true if everything is ok, false if at least one error was found.
     */
    public boolean isReleasePossible(List<FesaDocument> documents, List<String> cpus,
                                     List<ReleaseProblem> problems, List<FesaDocument> sortedDocumentsOut, boolean ignoreFesaDocuments) {
        // sort documents
        List<FesaDocument> sortedDocuments = releaseManager.sortForRelease(documents);
        if (sortedDocumentsOut != null) {
            sortedDocumentsOut.clear();
            sortedDocumentsOut.addAll(sortedDocuments);
        }
        // check if release is possible and return problems
        if (!checkValidity(sortedDocuments, problems)) {
            return false;
        }
        if (!checkNotAlreadyReleased(sortedDocuments, cpus, problems)) {
            return false;
        }
        if (!precheckAllDocuments(sortedDocuments, cpus, problems)) {
            return false;
        }
        if (!checkDocumentsInSameWorkspace(sortedDocuments, problems)) {
            return false;
        }
        if (!checkRelationAvailability(sortedDocuments, cpus, problems)) {
            return false;
        }
        if(!checkRepositoryState(sortedDocuments, problems, ignoreFesaDocuments)) {
            return false;
        }
        // may contains only Info or Warnings
        for (ReleaseProblem problem : problems) {
            if (problem.getLevel() == ReleaseProblem.Level.ERROR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates and fixes the given document.
     * @param document The document to be checked.
     * @return List with problems that this document could not be fixed completely (should be empty if everything is ok) is returned.
     */
    public List<FesaDocumentError> isValid(FesaDocument document) {
        DocumentFixer.FixResult result = documentFixer.fix(document);
        List<FesaDocumentError> errors;
        if (result.isOk()) {
            errors = VALIDATOR.validate(document, false);
        } else {
            errors = Collections.singletonList(result.error);
        }
        return errors;
    }

    public boolean checkValidity(List<FesaDocument> sortedDocuments, List<ReleaseProblem> problems) {
        boolean allValid = true;
        for (FesaDocument fesaDocument : sortedDocuments) {
            List<FesaDocumentError> errors = isValid(fesaDocument);
            if (Validator.containsError(errors)) {
                allValid = false;
                problems.add(new InvalidDocument(fesaDocument));
            }
        }
        return allValid;
    }

    private boolean checkNotAlreadyReleased(List<FesaDocument> sortedDocuments,
                                            List<String> cpus, List<ReleaseProblem> problems) {
        for (FesaDocument fesaDocument : sortedDocuments) {
            ProjectType type;
            if (fesaDocument.isDesignClass()) {
                type = ProjectType.CLASS_PROJECT;
            }
            else if (fesaDocument.isDeployUnit()) {
                type = ProjectType.DEPLOY_UNIT_PROJECT;
            } else {
                problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, fesaDocument, "Expected document " + fesaDocument.getName() + " to be a class design or a deploy unit", null));
                return false;
            }
            try {
                FesaEntity entity = fesaDocument.read();
                for (String cpu : cpus) {
                    if (releaseManager.isReleased(entity.getName(), entity.getVersion(), type, cpu)) {
                        problems.add(new AlreadyReleased(fesaDocument, cpu));
                        return false;
                    }
                }

            } catch (FesaException e) {
                LOGGER.error("Could not check release status for " + fesaDocument.getName(), e);
                problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, fesaDocument, "Could not check release status for " + fesaDocument.getName(), null));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all documents can be released.
     * @param sortedDocuments The documents to release.
     * @param cpus The cpus to release for.
     * @param problems A list where potential problems with the release will be returned.
     * @return true if everything is ok, false if at least one potential problem was found.
     */
    public boolean precheckAllDocuments(List<FesaDocument> sortedDocuments, List<String> cpus, List<ReleaseProblem> problems) {
        for (FesaDocument fesaDocument : sortedDocuments) {
            for (String cpu : cpus) {
                if (!releaseManager.precheckRelease(fesaDocument.getProjectPath(), cpu)) {
                    problems.add(new PrecheckFailed(fesaDocument, cpu));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks that all fesa documents are in the same release workspace. If this is not done the local project relations may
     * result in wrong releases!
     * @param sortedDocuments The documents to release.
     * @param problems A list where potential problems with the workspaces will be returned.
     */
    public boolean checkDocumentsInSameWorkspace(List<FesaDocument> sortedDocuments, List<ReleaseProblem> problems) {
        File workspace = null;
        for (FesaDocument fesaDocument : sortedDocuments) {
            File currentProjectWorkspace = fesaDocument.getProjectPath().getParentFile();
            if (workspace == null) {
                workspace = currentProjectWorkspace;
            } else if (!currentProjectWorkspace.equals(workspace)) {
                problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, null, "Not all fesa documents are in the same workspace.", null));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all dependent entities are available.
     * @param sortedDocuments The documents to release.
     * @param cpus The cpus to release for.
     * @param problems A list where potential problems with dependant entities will be returned.
     * @return true if everything is ok, false if at least one potential problem was found.
     */
    public boolean checkRelationAvailability(List<FesaDocument> sortedDocuments, List<String> cpus, List<ReleaseProblem> problems) {
        try {
            File workspace = null;
            for (FesaDocument fesaDocument : sortedDocuments) {
                if (workspace == null) {
                    workspace = fesaDocument.getProjectPath().getParentFile();
                }
                List<DesignClassHeader> composedClasses;
                FesaEntity entity = fesaDocument.read();
                if (entity instanceof DesignClass) {
                    composedClasses = ((DesignClass) entity).getCompositions();
                    // check associations also (they must be in the release batch or already released)
                    List<DesignClassHeader> associatedClasses = ((DesignClass) entity).getAssociations();
                    for (DesignClassHeader associatedClass : associatedClasses) {
                        String depName = associatedClass.getName();
                        Version depVersion = associatedClass.getVersion();
                        boolean dependencyInReleaseBatch = containsDependency(sortedDocuments, associatedClass);
                        if (!dependencyInReleaseBatch) {
                            if (ClassProjectLocator.getReleasedClass(depName, depVersion) == null) {
                                // mark unsatisfied association as unsatisfied dependency
                                problems.add(new UnsatisfiedDependency(fesaDocument, associatedClass, null));
                                return false;
                            } else {
                                // check if local project version is different from associated class version
                                FesaDocument localClass = ClassProjectLocator.getLocalClass(workspace, depName, null);
                                if (localClass != null) {
                                    Version localVersion = localClass.read().getVersion();
                                    if (!localVersion.equals(depVersion)) {
                                        problems.add(new LocalClassVersionNotUsed(fesaDocument, depName, depVersion, localVersion));
                                    }
                                }
                            }
                        }
                    }
                } else if (entity instanceof DeployUnit) {
                    composedClasses = ((DeployUnit) entity).getClasses();
                } else {
                    throw new FesaException("Expected document " + fesaDocument.getName() + " to be a class design or a deploy unit");
                }
                for (DesignClassHeader composedClass : composedClasses) {
                    String depName = composedClass.getName();
                    Version depVersion = composedClass.getVersion();
                    boolean dependencyInReleaseBatch = containsDependency(sortedDocuments, composedClass);
                    if (!dependencyInReleaseBatch) {
                        // the dependency has to be released for every given cpu
                        for (String cpu : cpus) {
                            if (!ClassProjectLocator.isClassReleased(depName, depVersion, cpu)) {
                                problems.add(new UnsatisfiedDependency(fesaDocument, composedClass, cpu));
                                return false;
                            }
                        }
                        // if there is a local dependency: check if version is same
                        FesaDocument localClass = ClassProjectLocator.getLocalClass(workspace, depName, null);
                        if (localClass != null) {
                            Version localVersion = localClass.read().getVersion();
                            if (!localVersion.equals(depVersion)) {
                                problems.add(new LocalClassVersionNotUsed(fesaDocument, depName, depVersion, localVersion));
                            }
                        }
                    }
                }
            }
            return true;
        } catch (FesaException e) {
            LOGGER.error("Exception checking dependencies", e);
            problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, null, "Exception checking dependencies: " + e.getMessage(), null));
            return false;
        }
    }

    public boolean checkProjectsOnRepository(List<FesaDocument> sortedDocuments, List<ReleaseProblem> problems) {
        for (FesaDocument fesaDocument : sortedDocuments) {
            File project = fesaDocument.getProjectPath();
            try {
                if (!repositoryManager.isProjectWorkingCopy(project)) {
                    problems.add(new ProjectNotOnRepository(fesaDocument));
                    return false;
                }
            } catch (FesaException e) {
                LOGGER.error("Exception checking project status on repository", e);
                problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, null, "Exception checking project " + fesaDocument.getName() + " status on repository: " + e.getMessage(), null));
                return false;
            }
        }
        return true;
    }
    
    public boolean checkProjectsCommittedRequiredFiles(List<FesaDocument> sortedDocuments,
            List<ReleaseProblem> problems, boolean ignoreFesaDocuments) {
        boolean isCommitted = true;
        for (FesaDocument fesaDocument : sortedDocuments) {
            if (checkProjectTagsExistInRepository(fesaDocument, problems)) {
                continue;
            }
            try {
                File project = fesaDocument.getProjectPath();
                List<File> changes = repositoryManager.projectStatus(project);
                List<File> requiredFiles = RequiredReleaseFiles.filterRequiredFiles(changes, fesaDocument.getProjectName(),
                        fesaDocument.getProjectType());
                if (!requiredFiles.isEmpty()) {
                    List<String> fileNames = new ArrayList<String>();
                    for (File f : requiredFiles) {
                        if (ignoreFesaDocuments
                                && (FileUtils.getExtension(f).equals(".design") || FileUtils.getExtension(f).equals(".deploy"))) {
                            problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.INFO, fesaDocument,
                                    "Local changes are not committed on the repository: " + f.getName(), null));
                        } else{
                            fileNames.add(f.getPath());
                        }
                    }
                    if(!fileNames.isEmpty()) {
                        isCommitted = false;
                        problems.add(new UncommittedFiles(fesaDocument, fileNames));
                    }
                }
            } catch (FesaException e) {
                LOGGER.error("Exception checking local project files are committed on repository", e);
                problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, fesaDocument, "Exception checking local project files are committed on repository " + e.getMessage(), null));
                return false;
            }
        }
        return isCommitted;
    }
    
    public boolean checkRepositoryState(List<FesaDocument> sortedDocuments, List<ReleaseProblem> problems, boolean ignoreFesaDocuments){
        if (!checkProjectsOnRepository(sortedDocuments, problems)) {
            return false;
        }
        if(!checkProjectsCommittedRequiredFiles(sortedDocuments, problems, ignoreFesaDocuments)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if the given project tag exists in the repository and if the project has a derived branch
     * @param fesaDocument The fesa document that holds the path to the project
     * @param problems List to hold the appropriate problems.
     * @return True if the tag exists.
     */
    public boolean checkProjectTagsExistInRepository(FesaDocument fesaDocument, List<ReleaseProblem> problems){
        File project = fesaDocument.getProjectPath();
        boolean tagExists = false;
        String branchName;
        try {
            branchName = null;
            FesaEntity entity = fesaDocument.read();
            Version version = entity.getVersion();
            if (entity instanceof DesignClass) {
                tagExists = repositoryManager.doesTagExist(project, ProjectType.CLASS_PROJECT,
                        version);
            } else if (entity instanceof DeployUnit) {
                tagExists = repositoryManager.doesTagExist(project,
                        ProjectType.DEPLOY_UNIT_PROJECT, version);
            }
            if (tagExists) {
                problems.add(new TagAlreadyExists(fesaDocument, version.toString()));
            } else{
                branchName = repositoryManager.getProjectBranch(project);
            }
            if (branchName != null) {
                problems.add(new ProjectReleaseBranch(fesaDocument, branchName));
            }
        } catch (FesaException e) {
            LOGGER.error("Exception checking project tag on repository ", e);
            problems.add(new DefaultReleaseProblem(ReleaseProblem.Level.ERROR, fesaDocument, "Exception checking project tag on repository " + e.getMessage(), null));
        }
        return tagExists;
    }

    private boolean containsDependency(List<FesaDocument> sortedDocuments, DesignClassHeader designClass) throws FesaException {
        for (FesaDocument fesaDocument : sortedDocuments) {
            FesaEntity entity = fesaDocument.read();
            if (entity instanceof DesignClass) {
                if (entity.getName().equals(designClass.getName()) && entity.getVersion().equals(designClass.getVersion())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDocumentFixer(DocumentFixer documentFixer) {
        this.documentFixer = documentFixer;
    }

    public void setReleaseManager(ReleaseManager releaseManager) {
        this.releaseManager = releaseManager;
    }

    public void setRepositoryManager(RepositoryManager repositoryManager) {
        this.repositoryManager = repositoryManager;
    }
}
