/*
 * Discovers the framework, codegen-core-standalone and codegen-standalone versions installed under
 * the directories that ResourceLocator supplies, treating each subdirectory name as a version. The
 * framework scan reads marker files inside each version directory to decide visibility, the
 * minimum plugin version and a warning text. It can also tag each framework version with the CPUs
 * whose framework directory holds a subdirectory of the same name. Results are sorted newest
 * first, so the "latest" lookups take the first suitable element. The public lookups rescan the
 * file system on every call and keep no cache; the setters must run before them.
 */
package cern.fesa.control.version;

import cern.fesa.control.build.BuildManager;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.control.resource.ResourceLocator;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.FwkVersion;
import cern.fesa.model.version.Version;
import cern.fesa.model.version.VersionRange;
import cern.fesa.utils.file.FileUtils;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(VersionManager.class);
	/**
	 * Marker file names, looked up inside each framework version directory.
	 */
	private static final String HIDE_FWK_FILE = ".unreleased";
	private static final String MIN_PLUGIN_VERSION_FILE = ".plugin_version_min";
	private static final String WARNING_MESSAGE_FILE = ".warning";
	
	public static final String PLUGIN_NEEDS_UPDATE = "plugin needs update";

	private CredentialProvider credentialProvider;
	private ResourceLocator resourceLocator;
	private VersionRange enabledIdVersionRange;
	private boolean checkCpuCompatibility;

	public boolean isCheckCpuCompatibility() {
		return checkCpuCompatibility;
	}

	public void setCheckCpuCompatibility(final boolean checkCpuCompatibility) {
		this.checkCpuCompatibility = checkCpuCompatibility;
	}

	public void setCredentialProvider(final CredentialProvider credentialProvider) {
		this.credentialProvider = credentialProvider;
	}

	public void setResourceLocator(final ResourceLocator resourceLocator) {
		this.resourceLocator = resourceLocator;
	}

	/**
	 * Splits on commas only, without trimming, so "1.0.0, 2.0.0" hands " 2.0.0" to the Version
	 * constructor. An id that fails to parse is logged and its slot stays null in the array given
	 * to VersionRange. For example, "1.0.0,x" yields a two-element array whose second slot is
	 * null.
	 */
	public void setEnabledId(final String idSequence) {
		final String[] ids = idSequence.split(",");
		final Version[] versions = new Version[ids.length];
		for (int i = 0; i < ids.length; i++) {
			try {
				versions[i] = new Version(ids[i]);
			} catch (final FesaException e) {
				LOGGER.error("Failed to create version {}. check your spring property value", ids[i]);
			}
		}
		enabledIdVersionRange = new VersionRange(versions);
	}

	/**
	 * Expects a descending set, so the first element that passes the dev filter is the highest.
	 * Returns null when the set is empty or, with includeDev false, holds only dev versions.
	 */
	private Version getLatestVersion(final SortedSet<Version> versions, final boolean includeDev) {
		for (final Version version : versions) {
			if (version.isDev() && !includeDev) {
				continue;
			}
			return version;
		}
		return null;
	}

	public SortedSet<FwkVersion> getAvailableFesaVersions() {
		final SortedSet<FwkVersion> availableVersions = new TreeSet<>(Collections.reverseOrder());

		// If the admin check throws, the user counts as a non-admin, and unreleased versions are
		// then left out.
		boolean isAdmin = false;
		try {
			isAdmin = this.credentialProvider.isAdmin();
		} catch (final FesaException e) {
			LOGGER.error("Could not determine if user is admin");
		}

		final List<File> frameworkLocations = resourceLocator.getAllFrameworkLocations();
		// The index is kept because only the entry at position 0 can be the local location.
		for (int i = 0; i < frameworkLocations.size(); i++) {
			final File framework = frameworkLocations.get(i);
			final Set<File> versions = FileUtils.listDirectories(framework);

			for (final File v : versions) {
				try {
					boolean isUnreleased = new File(v, HIDE_FWK_FILE).exists();
					// by default its for all
					Version minPluginVersion = new Version(0, 0, 0);
					// True only for versions found in the first location, and only when a local
					// base resources location exists.
					final boolean local = resourceLocator.hasLocalBaseResourcesLocation() && (i == 0);

					// Unreleased versions reach the result only for admins, and then carry the
					// hidden flag.
					final boolean hidden = isAdmin && isUnreleased;

					File warningMessageFile = new File(v, WARNING_MESSAGE_FILE);
					String warningMessage = null;
					if (warningMessageFile.exists()) {
						try {
							warningMessage = FileUtils.readFile(warningMessageFile);
						} catch (IOException e) {
							LOGGER.error("Could not read file {}", warningMessageFile.getName());
						}
					}

					if (isUnreleased && !isAdmin) {
						continue;
					}

					final File minversionFile = new File(v, MIN_PLUGIN_VERSION_FILE);

					// A missing, unreadable or unparsable file leaves the default 0.0.0.
					if (minversionFile.exists()) {
						try {
							minPluginVersion = new Version(FileUtils.readFile(minversionFile));
						} catch (final IOException e) {
							LOGGER.error("Could not read file {}", minversionFile.getName());
						} catch (final FesaException e) {
							LOGGER.error("Could not get version from file");
						}
					}

					// TreeSet.add ignores an element that compares equal to one already present.
					// When the same version exists in several locations, the entry from the
					// earlier location is therefore the one kept.
					availableVersions.add(new FwkVersion(v.getName(), minPluginVersion, local, hidden, warningMessage));

				} catch (final FesaException e) {
					LOGGER.error("Could not create framework version {}", v.getName());
				}

			}

		}

		// A version gains a CPU when its toString() equals a subdirectory name under that CPU's
		// framework location. If one CPU fails, it is logged and the remaining CPUs are still
		// checked.
		if (checkCpuCompatibility) {
			final BuildManager buildManager = ServiceLocator.getService(BuildManager.class);
			final String[] cpus = buildManager.getCpuList();

			for (final String cpu : cpus) {
				try {
					final File cpuFrameworkDirectory = resourceLocator.getCpuFrameworkLocation(cpu);
					final Set<String> cpuVersions = getCpuVersionsAsString(cpuFrameworkDirectory);
					for (final FwkVersion version : availableVersions) {
						if (cpuVersions.contains(version.toString())) {
							version.addCompatibleCpu(cpu);
						}
					}
				} catch (final FesaException e) {
					LOGGER.error("Could not check compatibility for CPU {}", cpu);
				}
			}
		}
		return availableVersions;
	}

	private Set<String> getCpuVersionsAsString(final File cpuFrameworkDirectory) {
		final Set<String> cpuVersionsAsString = new HashSet<>();
		final Set<File> cpuVersions = FileUtils.listDirectories(cpuFrameworkDirectory);
		for (final File file : cpuVersions) {
			cpuVersionsAsString.add(file.getName());
		}
		return cpuVersionsAsString;
	}

	/**
	 * Runs a full scan and returns the highest non-dev version, or null if there is none.
	 */
	public FwkVersion getLatestFesaVersion() {
		final SortedSet<FwkVersion> availableVersions = getAvailableFesaVersions();
		for (final FwkVersion version : availableVersions) {
			if (!version.isDev()) {
				return version;
			}
		}
		return null;
	}

	/**
	 * Merges the version directory names from every location into one descending set. Names
	 * repeated across locations appear once, and names that fail to parse are logged and skipped.
	 */
	private SortedSet<Version> getAllVersionsFromLocations(final List<File> locations) {
		final SortedSet<Version> availableVersions = new TreeSet<>(Collections.reverseOrder());
		for (int i = 0; i < locations.size(); i++) {
			final File directory = locations.get(i);
			final Set<File> versions = FileUtils.listDirectories(directory);
			for (final File v : versions) {
				try {
					availableVersions.add(new Version(v.getName()));
				} catch (final FesaException e) {
					LOGGER.error("Could not create version {} from directory {}", v.getName(), directory);
				}
			}
		}
		return availableVersions;
	}

	/**
	 * Runs a full scan and returns the first available entry for which version.equals(entry)
	 * holds. Returns null if none matches.
	 */
	public FwkVersion getFwkVersionFromVersion(final Version version) {
		for (final FwkVersion fwkVersion : this.getAvailableFesaVersions()) {
			if (version.equals(fwkVersion)) {
				return fwkVersion;
			}
		}
		return null;
	}

	public SortedSet<Version> getAvailableCodegenCoreStandaloneVersions() {
		return getAllVersionsFromLocations(resourceLocator.getAllCodegenCoreStandaloneLocations());
	}

	public SortedSet<Version> getAvailableCodegenStandaloneVersions() {
		return getAllVersionsFromLocations(resourceLocator.getAllCodegenStandaloneLocations());
	}

	/**
	 * With includeDev false, dev builds are skipped, so {2.0-dev, 1.5} yields 1.5.
	 */
	public Version getLatestCodegenCoreStandaloneVersion(final boolean includeDev) {
		final SortedSet<Version> availableVersions = getAvailableCodegenCoreStandaloneVersions();
		return getLatestVersion(availableVersions, includeDev);
	}

	public Version getLatestCodegenStandaloneVersion(final boolean includeDev) {
		final SortedSet<Version> availableVersions = getAvailableCodegenStandaloneVersions();
		return getLatestVersion(availableVersions, includeDev);
	}

	public VersionRange getEnabledIdVersionRange() {
		return enabledIdVersionRange;
	}

}
