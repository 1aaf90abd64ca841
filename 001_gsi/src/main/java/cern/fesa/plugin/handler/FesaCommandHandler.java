/*
 * Turns a menu command on the current selection into the matching FESA action. Selected elements
 * that adapt to a workspace file are collected, and if none do, nothing happens. The command id
 * then picks one action on that same file list: the release wizard opens in a dialog, and the
 * other actions are scheduled as background jobs.
 */
package cern.fesa.plugin.handler;

import cern.fesa.plugin.job.NavigatorJob;

import gsi.fesa.plugin.job.ListDBInfosJob;
import gsi.fesa.plugin.job.UpdateFECConfigurationJob;
import gsi.fesa.plugin.wizard.ReleaseWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Runs the plug-in's commands (see plugin.xml) on the selected FESA files.
 */
public class FesaCommandHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        List<IFile> files = new ArrayList<>();
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                // Adapters.adapt gives null for elements that neither are nor adapt to files, such
                // as folders or projects, so those are dropped.
                IFile file = Adapters.adapt(element, IFile.class);
                if (file != null) {
                    files.add(file);
                }
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        // An id not listed here does nothing, and the handler's result is null in every case.
        switch (event.getCommand().getId()) {
            case "fesa.plugin.ui.release":
                // The dialog opens on the active shell, and open blocks until the wizard is
                // closed.
                new WizardDialog(Display.getDefault().getActiveShell(), new ReleaseWizard(files)).open();
                break;
            case "fesa.plugin.ui.explorer":
                // Scheduling returns at once; the job runs later on a worker thread.
                new NavigatorJob(files).schedule();
                break;
            case "fesa.plugin.ui.explorerRelease":
                new NavigatorJob(files, true, true).schedule();
                break;
            case "fesa.plugin.ui.checkDatabase":
                new ListDBInfosJob(files).schedule();
                break;
            case "fesa.plugin.ui.updateFecConfiguration":
                new UpdateFECConfigurationJob(files).schedule();
                break;
            default:
                break;
        }
        return null;
    }
}
