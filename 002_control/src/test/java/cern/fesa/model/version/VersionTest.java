package cern.fesa.model.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.model.exception.FesaException;

import org.junit.Test;

public class VersionTest {

    @Test
    public void devVersionOrdersBeforeItsReleaseAndEqualsFrameworkVersion() throws FesaException {
        Version dev = new Version("7.5.0-dev");
        assertTrue(dev.isDev());
        assertTrue(new Version("7.5.0").greaterOrEqual(dev));
        assertTrue(new Version("7.10.0").greaterOrEqual(new Version("7.9.1")));
        assertEquals(new Version("4.2.0"), new FwkVersion("4.2.0", new Version(0, 0, 0), false, false, null));
    }

    @Test(expected = FesaException.class)
    public void rejectsTextThatIsNoVersion() throws FesaException {
        new Version("7.5");
    }
}
