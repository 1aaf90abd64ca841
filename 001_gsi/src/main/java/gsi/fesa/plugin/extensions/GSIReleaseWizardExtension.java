/*
 * Warns before a release that would reuse an already released version. The binary location of the
 * document's name is looked up, as a class or as a deploy unit, and a folder named after its
 * version there counts as released.
 */
package gsi.fesa.plugin.extensions;

import cern.fesa.control.release.ReleaseManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.extensions.ReleaseWizardExtension;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;

/**
 * GSI's part of the release wizard: warns when the document's name and version is already released in the current
 * release environment.
 */
public class GSIReleaseWizardExtension implements ReleaseWizardExtension
{
    @Override
    public String[] getLabSpecificCriticalWarnings(final FesaDocument document) throws FesaException
    {
        final ReleaseManager releaseManager = ServiceLocator.getService(ReleaseManager.class);
        final FesaEntity entity = document.read();
        // Documents that are not design classes are looked up as deploy units.
        final File location = document.isDesignClass() ? releaseManager.getClassBinaryLocation(entity.getName())
                : releaseManager.getDeployUnitBinaryLocation(entity.getName());
        // For example, for name X and version 1.2, an existing <location>/1.2 gives one warning
        // naming X, version 1.2 and the current environment.
        if (new File(location, entity.getVersion().toString()).exists())
        {
            return new String[] { entity.getName() + " version " + entity.getVersion() + " is already released in "
                    + releaseManager.getCurrentReleaseEnvironment().getName() };
        }
        // When the version folder is missing, no warning is given: the result is an empty array,
        // not null.
        return new String[0];
    }
}
