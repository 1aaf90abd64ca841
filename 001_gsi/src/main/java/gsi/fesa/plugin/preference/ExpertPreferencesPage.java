/*
 * Preference page that shows check boxes for delivery, class creation and validation options. When
 * the user is an administrator, it also shows text fields for the installation command and group.
 * Each widget starts from a key in the plug-in preference store. On OK, the values are written
 * back to the store and mirrored into static LabParameters fields that other code reads. Restore
 * Defaults resets the widgets and those static fields but leaves the store untouched until OK. The
 * widget fields are created in createContents, so performOk and performDefaults rely on it having
 * run first.
 */
package gsi.fesa.plugin.preference;

import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.utils.LabUtils;
import cern.fesa.plugin.core.Activator;
import cern.fesa.utils.service.ServiceLocator;

import gsi.fesa.plugin.message.MessageGSI;
import gsi.fesa.plugin.message.MessagesGSI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implementing the "Expert" preferences page.
 */
public class ExpertPreferencesPage   extends PreferencePage implements IWorkbenchPreferencePage
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ExpertPreferencesPage.class);
	/**
	 * Looked up once when the class loads; its isAdmin answer gates creating, saving and resetting
	 * the installation fields.
	 */
	private static final LabUtils LAB_UTILS = ServiceLocator.getService(LabUtils.class);
	
	
    // Delivery options:
    private Button dontCheckRepository;
    private Button dontGenerateSources;
    private Button dontCompileSources;

    private Button useRTFunctionality;
    private Button exportToDatabase;

    // Installation options:
    private Text installationCommand;
    /**
     * Both installation fields stay null for non-administrators, which is why every access to them
     * is wrapped in an isAdmin check.
     */
    private Text installationGroup;

    /**
     * Class creation options, stored under keys of the same names.
     */
    private Button allowInvalidClassTemplates;
    private Button formatDesignDocumentsOnSave;

    /**
     * Validation options, shown in their own group.
     */
    private Button validationDevelopmentLikeOperational;
    private Button validationEmptyEclipseProblemsLists;
    private Button validationResultsOnFESAConsole;

    /**
     * Do nothing constructor: initialization is done during the function init.
     */
    public ExpertPreferencesPage()
    {
        // Nothing to do.
    }

    /**
     * Sets the store before createContents reads it through getPreferenceStore; the workbench
     * argument is not used.
     */
    @Override
    public void init(final IWorkbench workbench)
    {
        // Obtains the preference store for the plug-in:
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCE_PAGE_DESCRIPTION));
    }

    @Override
    protected Control createContents(final Composite parent)
    {
        IPreferenceStore prefs = getPreferenceStore();

        Composite container = new Composite(parent, SWT.NONE);
        // A single column stacks the groups vertically, and each group reuses a one-column layout
        // so its check boxes also stack.
        GridLayout layout = new GridLayout(1, false);
        container.setLayout(layout);

        // Delivery options:
        Group deliveryGroup = new Group(container, SWT.NONE);
        deliveryGroup.setText(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCES_DELIVERY_OPTIONS));
        // Fills the width and grabs extra horizontal space, but stays top-aligned without growing
        // vertically.
        deliveryGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        layout = new GridLayout(1, false);
        deliveryGroup.setLayout(layout);

        dontCheckRepository = new Button(deliveryGroup, SWT.CHECK);
        dontCheckRepository.setText(MessagesGSI.get(MessageGSI.DONT_CHECK_REPOSITORY));
        // IPreferenceStore.getBoolean yields false for a key with no stored or default value, so
        // every check box starts unchecked on first use.
        dontCheckRepository.setSelection(prefs.getBoolean("DONT_CHECK_REPOSITORY"));

        dontGenerateSources = new Button(deliveryGroup, SWT.CHECK);
        dontGenerateSources.setText(MessagesGSI.get(MessageGSI.DONT_GENERATE_SOURCE_CODE));
        dontGenerateSources.setSelection(prefs.getBoolean("DONT_GENERATE_SOURCES"));

        dontCompileSources = new Button(deliveryGroup, SWT.CHECK);
        dontCompileSources.setText(MessagesGSI.get(MessageGSI.DONT_COMPILE_SOURCE_CODE));
        dontCompileSources.setSelection(prefs.getBoolean("DONT_COMPILE_SOURCES"));

        // Enable or disable the use of RT functionality:
        useRTFunctionality = new Button(deliveryGroup, SWT.CHECK);
        useRTFunctionality.setText(MessagesGSI.get(MessageGSI.USE_RT_FUNCTIONALITY_ON_FEC));
        useRTFunctionality.setSelection(prefs.getBoolean("PREF_USE_RT_FUNCTIONALITY_ON_FEC"));

        // Option to export to the database during delivery
        exportToDatabase = new Button(deliveryGroup, SWT.CHECK);
        exportToDatabase.setText(MessagesGSI.get(MessageGSI.EXPORT_TO_DATABASE));
        exportToDatabase.setSelection(prefs.getBoolean("EXPORT_TO_DATABASE"));


        // Installation options (administrators only):
        if (LAB_UTILS.isAdmin())
        {
            Group installGroup = new Group(container, SWT.NONE);
            installGroup.setText(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCES_DELIVERY_INSTALL_OPTIONS));
            installGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            layout = new GridLayout(1, false);
            installGroup.setLayout(layout);

            // getString yields an empty string for an unset key; an empty stored value is likewise
            // shown as the built-in command here.
            String text = prefs.getString("INSTALL_COMMAND");
            if (text.isEmpty())
            {
                text = "install -m 664 -g fesa";
            }

            Label installationCommandLabel = new Label(installGroup, SWT.NONE);
            installationCommandLabel.setText(MessagesGSI.get(MessageGSI.FESA_INSTALL_CMD));
            installationCommand = new Text(installGroup, SWT.SINGLE | SWT.BORDER);
            installationCommand.setText(text);

            // Same fallback for the group: an empty or unset value is displayed as fesa.
            text = prefs.getString("INSTALL_GROUP");
            if (text.isEmpty())
            {
                text = "fesa";
            }

            Label installationGroupLabel = new Label(installGroup, SWT.NONE);
            installationGroupLabel.setText(MessagesGSI.get(MessageGSI.FESA_INSTALL_GROUP));
            installationGroup = new Text(installGroup, SWT.SINGLE | SWT.BORDER);
            installationGroup.setText(text);
        }

        // Class creation options:
        Group newClassesGroup = new Group(container, SWT.NONE);
        newClassesGroup.setText(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCES_CLASS_CREATION_OPTIONS));
        newClassesGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        layout = new GridLayout(1, false);
        newClassesGroup.setLayout(layout);

        allowInvalidClassTemplates = new Button(newClassesGroup, SWT.CHECK);
        allowInvalidClassTemplates.setText(MessagesGSI.get(MessageGSI.ALLOW_INVALID_CLASS_TEMPLATES));
        allowInvalidClassTemplates.setSelection(prefs.getBoolean("ALLOW_INVALID_CLASS_TEMPLATES"));

        formatDesignDocumentsOnSave = new Button(newClassesGroup, SWT.CHECK);
        formatDesignDocumentsOnSave.setText(MessagesGSI.get(MessageGSI.FORMAT_DESIGN_DOCUMENTS_ON_SAVE));
        formatDesignDocumentsOnSave.setSelection(prefs.getBoolean("FORMAT_DESIGN_DOCUMENTS_ON_SAVE"));

        // Validation options:
        Group validationGroup = new Group(container, SWT.NONE);
        // Unlike the other group titles, this one is a fixed literal and is not taken from
        // MessagesGSI.
        validationGroup.setText("Validation");
        validationGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        layout = new GridLayout(1, false);
        validationGroup.setLayout(layout);

        validationDevelopmentLikeOperational = new Button(validationGroup, SWT.CHECK);
        validationDevelopmentLikeOperational.setText(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCES_VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL));
        validationDevelopmentLikeOperational.setSelection(prefs.getBoolean("VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL"));

        validationEmptyEclipseProblemsLists = new Button(validationGroup, SWT.CHECK);
        validationEmptyEclipseProblemsLists.setText(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCES_VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS));
        validationEmptyEclipseProblemsLists.setSelection(prefs.getBoolean("VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS"));

        validationResultsOnFESAConsole = new Button(validationGroup, SWT.CHECK);
        validationResultsOnFESAConsole.setText(MessagesGSI.get(MessageGSI.EXPERT_PREFERENCES_VALIDATION_RESULTS_ON_FESA_CONSOLE));
        validationResultsOnFESAConsole.setSelection(prefs.getBoolean("VALIDATION_RESULTS_ON_FESA_CONSOLE"));

        // The container is returned as the page's top-level control.
        return container;
    }

    /**
     * Saves the widget states to the preference store and to LabParameters; returning true lets
     * the dialog close.
     */
    @Override
    public boolean performOk()
    {
        IPreferenceStore prefs = getPreferenceStore();

        // Only these four options trigger the warning; the RT and validation boxes do not. The
        // dialog is informational, and saving continues whatever the user clicks.
        if (dontCheckRepository.getSelection() || dontGenerateSources.getSelection() || dontCompileSources.getSelection() || exportToDatabase.getSelection())
        {
            MessageDialog.openWarning(getShell(), "Warning", "Please note that using those settings may "
                    + "severely affect the behavior of the FESA plug-in.\n"
                    + "This may not be wise.\n"
                    + "The proper functionality is not guaranteed.\n"
                    + "You have been warned.");
        }

        // Store the user's delivery preferences:
        prefs.setValue("DONT_CHECK_REPOSITORY", dontCheckRepository.getSelection());
        // Each value goes under the same key that createContents reads, so the page shows it again
        // on its next opening.
        prefs.setValue("DONT_GENERATE_SOURCES", dontGenerateSources.getSelection());
        prefs.setValue("DONT_COMPILE_SOURCES", dontCompileSources.getSelection());
        prefs.setValue("PREF_USE_RT_FUNCTIONALITY_ON_FEC", useRTFunctionality.getSelection());
        prefs.setValue("EXPORT_TO_DATABASE", exportToDatabase.getSelection());

        // Store the user's class creation preferences:
        prefs.setValue("ALLOW_INVALID_CLASS_TEMPLATES", allowInvalidClassTemplates.getSelection());
        prefs.setValue("FORMAT_DESIGN_DOCUMENTS_ON_SAVE", formatDesignDocumentsOnSave.getSelection());

        // Store the user's validation preferences:
        prefs.setValue("VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL", validationDevelopmentLikeOperational.getSelection());
        prefs.setValue("VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS", validationEmptyEclipseProblemsLists.getSelection());
        prefs.setValue("VALIDATION_RESULTS_ON_FESA_CONSOLE", validationResultsOnFESAConsole.getSelection());

        // Store them in the static global parameters as well:
        LabParameters.DONT_CHECK_REPOSITORY = dontCheckRepository.getSelection();
        // The static fields are set directly so code reading LabParameters sees the change without
        // re-reading the store.
        LabParameters.DONT_GENERATE_SOURCES = dontGenerateSources.getSelection();
        LabParameters.DONT_COMPILE_SOURCES = dontCompileSources.getSelection();
        LabParameters.USE_RT_FUNCTIONALITY_ON_FEC = useRTFunctionality.getSelection();
        LabParameters.EXPORT_TO_DATABASE = exportToDatabase.getSelection();
        LabParameters.ALLOW_INVALID_CLASS_TEMPLATES = allowInvalidClassTemplates.getSelection();
        LabParameters.FORMAT_DESIGN_DOCUMENTS_ON_SAVE = formatDesignDocumentsOnSave.getSelection();
        LabParameters.VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL = validationDevelopmentLikeOperational.getSelection();
        LabParameters.VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS = validationEmptyEclipseProblemsLists.getSelection();
        LabParameters.VALIDATION_RESULTS_ON_FESA_CONSOLE = validationResultsOnFESAConsole.getSelection();

        // Logged from the static fields just assigned, so the output reflects what other code will
        // now read.
        LOGGER.debug("Don't check repository during delivery: " + LabParameters.DONT_CHECK_REPOSITORY);
        LOGGER.debug("Don't generate sources during delivery: " + LabParameters.DONT_GENERATE_SOURCES);
        LOGGER.debug("Don't compile sources during delivery: " + LabParameters.DONT_COMPILE_SOURCES);
        LOGGER.debug("Configure usage of RT functionality on FEC during delivery: " + LabParameters.USE_RT_FUNCTIONALITY_ON_FEC);
        LOGGER.debug("Export to database during delivery: " + LabParameters.EXPORT_TO_DATABASE);
        LOGGER.debug("Allow invalid class templates: " + LabParameters.ALLOW_INVALID_CLASS_TEMPLATES);
        LOGGER.debug("Format XML documents during save: " + LabParameters.FORMAT_DESIGN_DOCUMENTS_ON_SAVE);
        LOGGER.debug("Validation: development = operational: " + LabParameters.VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL);
        LOGGER.debug("Validation: empty Eclipse Problems View: " + LabParameters.VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS);
        LOGGER.debug("Validation: display results on FESA Console: " + LabParameters.VALIDATION_RESULTS_ON_FESA_CONSOLE);

        // Administrators save the typed text as it stands, including an empty string.
        if (LAB_UTILS.isAdmin())
        {
            prefs.setValue("INSTALL_COMMAND", installationCommand.getText());
            prefs.setValue("INSTALL_GROUP", installationGroup.getText());

            LabParameters.INSTALL_COMMAND = installationCommand.getText();
            LabParameters.INSTALL_GROUP = installationGroup.getText();

            LOGGER.debug("FESA installation command: " + LabParameters.INSTALL_COMMAND);
            LOGGER.debug("FESA Linux user group: " + LabParameters.INSTALL_GROUP);
        }
        else
        {
            // For non-administrators the static fields are reset to the built-in values on every
            // OK, whatever the store holds; the store keys are not written.
            LabParameters.INSTALL_COMMAND = "install -m 664 -g fesa";
            LabParameters.INSTALL_GROUP = "fesa";
        }
        // No input is rejected, so the page always accepts OK.
        return true;
    }

    /**
     * Function called when the button "Restore Defaults" is hit. Restores the
     * default values for the Expert preferences page.
     *
     * {@inheritDoc}
     */
    @Override
    protected void performDefaults()
    {
        // The repository checks, generation and compilation are active by default:
        dontCheckRepository.setSelection(false);
        dontGenerateSources.setSelection(false);
        dontCompileSources.setSelection(false);

        // The RT functionality is disabled by default:
        useRTFunctionality.setSelection(false);

        // Export during delivery is also off by default.
        exportToDatabase.setSelection(false);

        // Class creation options both default to off.
        allowInvalidClassTemplates.setSelection(false);
        formatDesignDocumentsOnSave.setSelection(false);

        // All validation options default to off.
        validationDevelopmentLikeOperational.setSelection(false);
        validationEmptyEclipseProblemsLists.setSelection(false);
        validationResultsOnFESAConsole.setSelection(false);

        // Unlike the widget resets, these assignments take effect immediately, before OK or Cancel
        // is pressed.
        LabParameters.DONT_CHECK_REPOSITORY = false;
        LabParameters.DONT_GENERATE_SOURCES = false;
        LabParameters.DONT_COMPILE_SOURCES = false;
        LabParameters.USE_RT_FUNCTIONALITY_ON_FEC = false;
        LabParameters.EXPORT_TO_DATABASE = false;
        LabParameters.ALLOW_INVALID_CLASS_TEMPLATES = false;
        LabParameters.FORMAT_DESIGN_DOCUMENTS_ON_SAVE = false;
        LabParameters.VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL = false;
        LabParameters.VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS = false;
        LabParameters.VALIDATION_RESULTS_ON_FESA_CONSOLE = false;

        // The text widgets exist only for administrators, so they are reset only then.
        if (LAB_UTILS.isAdmin())
        {
            installationCommand.setText("install -m 664 -g fesa");
            installationGroup.setText("fesa");
        }
        // The static installation values are reset for every user, matching the defaults shown in
        // createContents.
        LabParameters.INSTALL_COMMAND = "install -m 664 -g fesa";
        LabParameters.INSTALL_GROUP = "fesa";
    }

}
