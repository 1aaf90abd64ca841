/*
 * Runs the plug-in's startup sequence and keeps the running instance in a static field, which
 * `getDefault` returns between `start` and `stop`. `start` first fixes the message locale and
 * prepares the default log directory. It then sets up the log4j root logger from preferences and
 * attaches a console view. Next it applies resource, reload and build-thread settings and copies
 * lab flags into the static `LabParameters`. Finally it turns on editor line numbers, scans for
 * local deploy units, re-registers the instantiation editors and re-applies the current release
 * environment.
 */
package cern.fesa.plugin.core;

import cern.fesa.control.build.BuildManager;
import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.release.ReleaseEnvironment;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.resource.ResourceLocator;
import cern.fesa.control.synchronization.SynchronizerFactory;
import cern.fesa.control.validation.internal.FesaGrammarPool;
import cern.fesa.plugin.finder.DeployUnitFinder;
import cern.fesa.plugin.message.Messages;
import cern.fesa.plugin.preference.LoggingPreferencePage;
import cern.fesa.plugin.view.BrowserView;
import cern.fesa.plugin.view.ConsoleView;
import cern.fesa.utils.service.ServiceLocator;
import cern.fesa.utils.service.VersionedServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.internal.registry.EditorRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AbstractUIPlugin implements BundleActivator {
  public static final String PLUGIN_ID = "fesa.plugin.ui";

  private static final Logger LOGGER = LoggerFactory.getLogger(Activator.class);

  private static Activator instance;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Set right after `super.start`, so `getDefault` returns this plug-in for the rest of startup;
    // it is null before `start` and after `stop`.
    instance = this;

    Messages.setLocale(Locale.ENGLISH);

    // Runs before the root logger is configured, so the default log directory exists and its path
    // is published as a system property before any custom directory preference is applied below.
    configureStartupLogger();

    final IPreferenceStore prefs = getPreferenceStore();
    ConsoleView console = new ConsoleView();
    org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
    // If the key was never stored, the level falls back to INFO's integer value;
    // `LoggingPreferencePage.getLevel` turns the stored int back into a log4j `Level`.
    int prefLogLevel = prefs.contains("fesaLog.level") ? prefs.getInt("fesaLog.level") : Level.INFO.toInt();
    root.setLevel(LoggingPreferencePage.getLevel(prefLogLevel));
    String logDir = prefs.getString("fesaLog.directory");
    // Only a directory different from the default is reconfigured; the default one was already
    // created by `configureStartupLogger`.
    if (!logDir.equals(LoggingPreferencePage.DEFAULT_LOG_DIRECTORY)) {
      LoggingPreferencePage.configureLogDirectory(root, new File(logDir));
    }
    // The console appender receives root-logger events at the level chosen above; `initialize` is
    // called after it is attached.
    root.addAppender(console);
    console.initialize();

    String localpath = prefs.getString("fesaResources");
    // A local resource location is used only when the flag is on and the path is non-empty;
    // otherwise `ResourceLocator` keeps its own base location.
    if (prefs.getBoolean("IS_LOCAL_RESOURCES") && !localpath.isEmpty()) {
      ResourceLocator.getInstance().setLocalBaseResourcesLocation(localpath);
    }
    // The same reload flag goes to both the service locator and the synchronizer factory; the
    // grammar pool is locked only when it is true.
    boolean forceReload = prefs.getBoolean("fesaReloadResources");
    VersionedServiceLocator.setForceReload(forceReload);
    SynchronizerFactory.getInstance().setForceReload(forceReload);
    if (forceReload) {
      FesaGrammarPool.getInstance().lockPool();
    }

    BrowserView browserView = ServiceLocator.getService(BrowserView.class);
    browserView.init();

    BuildManager buildManager = ServiceLocator.getService(BuildManager.class);
    // `getInt` yields 0 when the key has neither a stored nor a default value.
    buildManager.setNumberOfThreads(prefs.getInt("NB_BUILD_THREADS"));

    initializeLabConstants(prefs);

    setEditorPreferences();

    DeployUnitFinder deployUnitFinder = ServiceLocator.getService(DeployUnitFinder.class);
    deployUnitFinder.findLocalDeployUnitProjects();

    updateDefaultInstantiationEditor(prefs);

    ReleaseManager releaseManager = ServiceLocator.getService(ReleaseManager.class);
    final ReleaseEnvironment releaseEnvironment = releaseManager.getCurrentReleaseEnvironment();

    LOGGER.info("Current release environment set to " + releaseEnvironment.getName());

    releaseManager.setCurrentReleaseEnvironment(releaseEnvironment);

  }

  /**
   * Set editor preferences, which are plug-in specific.
   */
  private void setEditorPreferences() {
    LOGGER.info("Enable line numbers in the editors.");
    EditorsUI.getPreferenceStore().setValue("lineNumberRuler", true);
    LOGGER.trace("Show line numbers in editors is enabled.");
  }

  private void initializeLabConstants(IPreferenceStore prefs) {
    // Each static field is overwritten from the preference of the same name, except
    // `USE_RT_FUNCTIONALITY_ON_FEC`, which reads the `PREF_` key. Missing boolean keys give false
    // and missing string keys give the empty string, and this snapshot is taken once at startup.
    LabParameters.DONT_CHECK_REPOSITORY = prefs.getBoolean("DONT_CHECK_REPOSITORY");
    LabParameters.DONT_GENERATE_SOURCES = prefs.getBoolean("DONT_GENERATE_SOURCES");
    LabParameters.DONT_COMPILE_SOURCES = prefs.getBoolean("DONT_COMPILE_SOURCES");
    LabParameters.USE_RT_FUNCTIONALITY_ON_FEC = prefs.getBoolean("PREF_USE_RT_FUNCTIONALITY_ON_FEC");
    LabParameters.EXPORT_TO_DATABASE = prefs.getBoolean("EXPORT_TO_DATABASE");
    LabParameters.INSTALL_COMMAND = prefs.getString("INSTALL_COMMAND");
    LabParameters.INSTALL_GROUP = prefs.getString("INSTALL_GROUP");
    LabParameters.ALLOW_INVALID_CLASS_TEMPLATES = prefs.getBoolean("ALLOW_INVALID_CLASS_TEMPLATES");
    LabParameters.FORMAT_DESIGN_DOCUMENTS_ON_SAVE = prefs.getBoolean("FORMAT_DESIGN_DOCUMENTS_ON_SAVE");
    LabParameters.VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL = prefs.getBoolean("VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL");
    LabParameters.VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS = prefs.getBoolean("VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS");
    LabParameters.VALIDATION_RESULTS_ON_FESA_CONSOLE = prefs.getBoolean("VALIDATION_RESULTS_ON_FESA_CONSOLE");
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before `super.stop`, so `getDefault` returns null from here on.
    instance = null;
    super.stop(context);
  }

  public static Activator getDefault() {
    return instance;
  }

  private void configureStartupLogger() {
    System.out.println("Default log dir: " + LoggingPreferencePage.DEFAULT_LOG_DIRECTORY);
    File logDir = new File(LoggingPreferencePage.DEFAULT_LOG_DIRECTORY);
    if (!logDir.exists()) {
      logDir.mkdirs();
    }
    // The absolute path is used, so the property does not depend on the working directory.
    System.setProperty("fesaLog.directory", logDir.getAbsolutePath());
  }

  /**
   * Re-registers the standard and the graphical instance editors, making the graphical editor the default one if the corresponding
   * preference is enabled.
   *
   * @param prefs the preference store where this editor preference is getting read out.
   */
  private void updateDefaultInstantiationEditor(final IPreferenceStore prefs) {

    try {
    
      // The cast to the internal `EditorRegistry` gives access to the remove, add and save methods
      // used below.
      final EditorRegistry editorReg = (EditorRegistry) PlatformUI.getWorkbench().getEditorRegistry();

      final String standardEditorId = "cern.fesa.plugin.editor.instantiationClassEditor";
      final String graphicalEditorId = "cern.fesa.plugin.editor.instantiationClassGraphicalEditor";

      final EditorDescriptor instanceEditor = (EditorDescriptor) editorReg.findEditor(standardEditorId);
      final EditorDescriptor instanceGraphicalEditor = (EditorDescriptor) editorReg.findEditor(graphicalEditorId);
    
      // Return if the editors are not registered
      if(instanceEditor == null || instanceGraphicalEditor == null) {
        return;
      }

      // Both descriptors are removed before being re-added, which lets the default flag given in
      // `addEditorFromPlugin` take effect.
      editorReg.removeExtension(null, new Object[] { instanceEditor, instanceGraphicalEditor });

      /* Content type of the instantiation documents. */
      final List<String> contentTypes = new ArrayList<>();
      contentTypes.add("cern.fesa.plugin.content.instantiationClassContent");

      final boolean graphicalEditorIsDefault = prefs.getBoolean("PREF_GRAPHICAL_EDITOR_AS_DEFAULT");
      // Exactly one of the two editors becomes the default: with the preference false the standard
      // editor is the default, with it true the graphical one is. Both are bound through the
      // content type only, with empty extension and file-name lists.
      editorReg.addEditorFromPlugin(instanceEditor, new ArrayList<String>(), new ArrayList<String>(), contentTypes, !graphicalEditorIsDefault);
      editorReg.addEditorFromPlugin(instanceGraphicalEditor, new ArrayList<String>(), new ArrayList<String>(), contentTypes, graphicalEditorIsDefault);

      // Persists the new associations in the registry.
      editorReg.saveAssociations();
    }
    catch (Exception e) {
      // Any failure is logged and swallowed, so `start` still completes and the existing editor
      // registration stays in place.
      LOGGER.error("Error updating the default instantiation editor at startup");
      e.printStackTrace();
    }

  }
}
