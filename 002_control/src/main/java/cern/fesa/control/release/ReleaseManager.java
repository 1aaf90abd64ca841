package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Interface for all release handling classes. 
 * 
 */
public interface ReleaseManager {

    /* General API */

    /**
     * Gets the release location for released class headers.
     * @return The class release location.
     */
    public File getClassReleaseLocation();

    /**
     * Gets the release location for deployunits.
     * @return The deployunit release location.
     */
    public File getDeployUnitReleaseLocation();

    /**
     * Gets the location to the binary of the given class.
     * @param className The class name.
     * @return The binary location of the class.
     */
    public File getClassBinaryLocation(String className);

    /**
     * Gets the location to the binary of the given deployunit.
     * @param deployUnitName The deployunit name.
     * @return The binary location of the deployunit.
     */
    public File getDeployUnitBinaryLocation(String deployUnitName);

    /**
     * Gets the path for released class headers. This is where the fmadv releaser expects to find files.
     * @return The class release path.
     */
    public String getClassReleasePath();

    /**
     * Gets the path for deployunit headers. This is where the fmadv releaser expects to find files.
     * @return The deployunit release path.
     */
    public String getDeployUnitReleasePath();

    /**
     * Gets the binary path for released the classes. This is where the fmadv releaser expects to find files.
     * @return The class binary path.
     */
    public String getClassBinaryPath();

    /**
     * Gets the binary path for released the deployunits. This is where the fmadv releaser expects to find files.
     * @return The deployunit binary path.
     */
    public String getDeployUnitBinaryPath();

    /**
     * Gets a list of all defined release environments.
     * @return The list of release environments.
     */
    public List<ReleaseEnvironment> getReleaseEnvironments();

    /**
     * Gets the currently used release environment.
     * @return The current release environment.
     */
    public ReleaseEnvironment getCurrentReleaseEnvironment();

    /**
     * Sets the release environment to be used.
     * @param environment The desired release environment.
     */
    public void setCurrentReleaseEnvironment(ReleaseEnvironment environment);


    /**
     * Releases the given fesa document for the given cpu (deploy unit or class).
     * Release headers, publish headers, store database etc. This method ends with committing changed files
     * to the repository if they are below the release workspace!
     * @param document The fesa document to release.
     * @param cpu The cpu name (may e.g. be FescCpu or FescVme).
     * @throws FesaException If release fails.
     */
    public void release(FesaDocument document, String cpu) throws FesaException;

    /**
     * Releases the given fesa document for the given cpu (deploy unit or class).
     * Release headers, publish headers, store database etc. This method ends with committing changed files
     * to the repository if they are below the release workspace!
     * @param document The fesa document to release.
     * @param cpu The cpu name (may e.g. be FescCpu or FescVme).
     * @param location The location (hcchn).
     * @param path The path (i.e. directory) where the document shall be released.
     * @param update Whether or not this is a release-update.
     * @throws FesaException If release fails.
     */
    public void release(FesaDocument document, String cpu, String location, String path,
                        boolean update) throws FesaException;

    /**
     * Releases all given documents in the proper order.
     * @param documents The documents to be released.
     * @param cpus The cpu names (may e.g. be FescCpu or FescVme).
     * @param update Whether of not this is a release or a release-update.
     * @throws FesaException If release fails.
     */
    public void releaseDependentEntities(List<FesaDocument> documents, List<Set<String>> cpus, boolean update) throws FesaException;

    /**
     * Ensures that the bean jars of a given version are in the release repository.
     * @param className Class name.
     * @param version class version.
     * @throws FesaException if any of the bean jars are missing.
     */
    public void releaseBeans(String className, Version version) throws FesaException;

    /**
     * Releases a navigator entry for the given field device.
     * @param document The field device to set a release navigator entry for.
     * @throws FesaException if release failed.
     */
    public void releaseNavigator(FesaDocument document) throws FesaException;
    
    /**
     * Checks if the given entity is released for the given cpu.
     * @param name The name of the entity.
     * @param version The version of the entity.
     * @param type The type of the entity.
     * @param cpu The cpu name (may e.g. be FescCpu or FescVme).
     * @return true if entity is released, false otherwise.
     * @throws FesaException If class data has wrong format.
     */
    public boolean isReleased(String name, Version version, ProjectType type, String cpu) throws FesaException;

    /**
     * Sorts the given document list in a way that the documents can be release in the returned order.
     * @param documents List of document to be sorted.
     * @return Sorted list of fesa documents.
     */
    public List<FesaDocument> sortForRelease(List<FesaDocument> documents);

    /**
     * Exports all the proper header contents to the database.
     * @param fesaDocument FESA document corresponding to the entity to be exported
     * @param releaseNode Node or path on FESA management panel
     */
    public boolean exportAllToDatabase(FesaDocument fesaDocument, String releaseNode);

    /**
     * Performs pre-checks and then release the given Fesa Document with the provided details
     * @param fesaDocument
     * @param cpu
     * @param releaseEnv
     * @param taskFlags
     * @param isReleaseUpdate
     * @throws FesaException
     */
    public void release(FesaDocument fesaDocument, String cpu, String releaseEnv, List<String> taskFlags, boolean isReleaseUpdate) throws FesaException;

    /**
     * Pre-checks on the project and the cpu.
     * @param projectPath Path of the project
     * @param cpu Cpu to be checked
     * @return true if the pre-checks passed.
     */
    public boolean precheckRelease(File projectPath, String cpu);

    /**
     * Copy the DeployUnit FEX zip file of a FEC to a destination directory
     * @param fesaDocument The deploy unit
     * @param fecDirectory The FEC directory of the instance
     * @param destination The destination directory
     * @throws FesaException
     * @throws InterruptedException
     */
    public void copyDeployUnitFEXzipFile(FesaDocument fesaDocument, File fecDirectory, String destination)
            throws FesaException, InterruptedException;
}
