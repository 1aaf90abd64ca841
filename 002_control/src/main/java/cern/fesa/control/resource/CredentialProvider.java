package cern.fesa.control.resource;

import cern.fesa.model.exception.FesaException;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the rights of the current user: an administrator is a user named in the admin list of the settings.
 */
public class CredentialProvider {

    private List<String> admins;

    public void setAdmins(String adminList) {
        this.admins = Arrays.asList(adminList.trim().split("\\s*,\\s*"));
    }

    public boolean isAdmin() throws FesaException {
        String user = System.getProperty("user.name");
        if (user == null || user.isEmpty()) {
            throw new FesaException("The current user is unknown");
        }
        return admins.contains(user);
    }
}
