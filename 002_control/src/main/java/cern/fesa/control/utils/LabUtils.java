package cern.fesa.control.utils;

import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.model.exception.FesaException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lab's helpers: whether the current user administrates the FESA tools, and the delivery of files to FECs.
 */
public class LabUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(LabUtils.class);

    private CredentialProvider credentialProvider;

    public void setCredentialProvider(CredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    /**
     * @return Whether the current user is an administrator, by the credential provider's rule.
     */
    public boolean isAdmin() {
        try {
            return credentialProvider.isAdmin();
        } catch (FesaException e) {
            LOGGER.error("Could not determine if user is admin");
            return false;
        }
    }

    /**
     * Delivers a file with the installation command of the Expert preferences; without one, the default command
     * installs it for the installation group.
     */
    public static void copyFile(String from, String to) throws FesaException {
        String group = LabParameters.INSTALL_GROUP.isEmpty() ? "fesa" : LabParameters.INSTALL_GROUP;
        String command = LabParameters.INSTALL_COMMAND.isEmpty() ? "install -m 664 -g " + group : LabParameters.INSTALL_COMMAND;
        List<String> arguments = new ArrayList<>(Arrays.asList(command.trim().split("\\s+")));
        arguments.add(from);
        arguments.add(to);
        execute(arguments);
    }

    /**
     * Runs a command, logging each line it prints.
     */
    public static void execute(List<String> command) throws FesaException {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = output.readLine(); line != null; line = output.readLine()) {
                    LOGGER.info(line);
                }
            }
            if (process.waitFor() != 0) {
                throw new FesaException(String.join(" ", command) + " failed");
            }
        } catch (IOException e) {
            throw new FesaException("Could not run " + command, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new FesaException("Interrupted running " + command, e);
        }
    }
}
