/*
 * Turns an instance document into explorer files and starts the explorer program on them. prepare
 * reads the instance, writes explorer.properties with its deploy unit, FEC, framework version and
 * devices into the project's build/explorer/<FEC> folder, and packs that file with the instance
 * into <deploy unit>.zip. launch only builds the path to the properties file, so prepare must run
 * first. ReleaseManagerImpl finds the same folder through getExplorerDirectory to release or copy
 * these files.
 */
package cern.fesa.control.navigator;

import cern.fesa.control.utils.LabUtils;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Prepares and launches the FESA Explorer for an instance file, from the deploy-unit project's
 * <code>build/explorer/&lt;FEC&gt;</code> folder (<code>explorer.properties</code> and the deploy unit's zip).
 */
public class NavigatorManager {

    public static final String EXPLORER_FILE = "explorer.properties";

    /**
     * Program that launch runs with the properties file path as its only argument; it must be set
     * before launch.
     */
    private String explorerCommand;

    public void setExplorerCommand(String explorerCommand) {
        this.explorerCommand = explorerCommand;
    }

    public static File getExplorerDirectory(File deployUnitProject, String fec) {
        // E.g. project /ws/MyDU and fecB give /ws/MyDU/build/explorer/fecB.
        return new File(deployUnitProject, "build" + File.separator + "explorer" + File.separator + fec);
    }

    private static InstantiationClass readInstance(FesaDocument instance) throws FesaException {
        FesaEntity entity = instance.read();
        // Design and deploy-unit documents are refused here, so both public methods accept only
        // instance files.
        if (!(entity instanceof InstantiationClass)) {
            throw new FesaException(instance.getName() + " is no instance file");
        }
        return (InstantiationClass) entity;
    }

    /**
     * Writes the explorer files for the instance: its deploy unit, FEC and devices, and the deploy unit's zip.
     */
    public void prepare(FesaDocument instance) throws FesaException {
        InstantiationClass entity = readInstance(instance);
        File directory = getExplorerDirectory(instance.getProjectPath(), entity.getFecName());
        StringBuilder devices = new StringBuilder();
        for (Map.Entry<String, String> device : entity.getDevices().entrySet()) {
            // Joins devices as name:class with commas, e.g. DEV_a:MyClass,DEV_b:MyClass, in the
            // map's iteration order; no devices gives an empty devices= line.
            devices.append(devices.length() == 0 ? "" : ",").append(device.getKey()).append(':').append(device.getValue());
        }
        // E.g. deploy-unit=MyDU, fec=fecB, fesa-version=4.1.0 and devices=DEV_fecB:MyClass, one
        // per line.
        String properties = "deploy-unit=" + entity.getDeployUnitName() + "\nfec=" + entity.getFecName()
                + "\nfesa-version=" + entity.getFesaVersion() + "\ndevices=" + devices + "\n";
        try {
            Files.createDirectories(directory.toPath());
            Files.writeString(new File(directory, EXPLORER_FILE).toPath(), properties);
            // An earlier zip of the same name is overwritten; the zip holds the properties and the
            // instance file under its own name.
            try (ZipOutputStream zip = new ZipOutputStream(
                    new FileOutputStream(new File(directory, entity.getDeployUnitName() + ".zip")))) {
                zip.putNextEntry(new ZipEntry(EXPLORER_FILE));
                zip.write(properties.getBytes());
                zip.putNextEntry(new ZipEntry(instance.getName()));
                zip.write(Files.readAllBytes(instance.getFile().toPath()));
            }
        } catch (IOException e) {
            throw new FesaException("Could not prepare the explorer files in " + directory, e);
        }
    }

    /**
     * Starts the explorer program on the prepared explorer files of the instance and logs what it prints.
     */
    public void launch(FesaDocument instance) throws FesaException {
        // Reads the instance again only for its FEC name; whether the properties file exists is
        // not checked here.
        File explorerFile = new File(getExplorerDirectory(instance.getProjectPath(), readInstance(instance).getFecName()),
                EXPLORER_FILE);
        LabUtils.execute(Arrays.asList(explorerCommand, explorerFile.getPath()));
    }
}
