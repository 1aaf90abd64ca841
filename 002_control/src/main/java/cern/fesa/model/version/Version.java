/*
 * Parses or builds a three-part version number with an optional dev flag. compareTo orders by
 * major, then minor, then tiny, then a release above its development build. equals and hashCode
 * are built on the same four fields, so versions that compare equal also hash alike. FwkVersion
 * inherits all of this.
 */
package cern.fesa.model.version;

import cern.fesa.model.exception.FesaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version <code>major.minor.tiny</code>, optionally with a <code>-dev</code> suffix.
 * A development version orders before the release of the same number.
 */
public class Version implements Comparable<Version> {

    private static final String DEV_SUFFIX = "-dev";
    private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(" + DEV_SUFFIX + ")?");

    private final int major;
    private final int minor;
    private final int tiny;
    private final boolean dev;

    /**
     * Parses a version text; surrounding white space (e.g. the newline ending a file) is ignored.
     */
    public Version(String version) throws FesaException {
        // A null text is matched as an empty string, so it also throws, and the message then reads
        // "Not a version: null".
        Matcher matcher = PATTERN.matcher(version == null ? "" : version.trim());
        if (!matcher.matches()) {
            throw new FesaException("Not a version: " + version);
        }
        // A digit run too large for an int makes parseInt throw an unchecked NumberFormatException
        // rather than FesaException.
        this.major = Integer.parseInt(matcher.group(1));
        this.minor = Integer.parseInt(matcher.group(2));
        this.tiny = Integer.parseInt(matcher.group(3));
        this.dev = matcher.group(4) != null;
    }

    public Version(int major, int minor, int tiny) {
        this.major = major;
        this.minor = minor;
        this.tiny = tiny;
        this.dev = false;
    }

    public boolean isDev() {
        return dev;
    }

    public boolean greaterOrEqual(Version other) {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(Version other) {
        int result = Integer.compare(major, other.major);
        if (result == 0) {
            result = Integer.compare(minor, other.minor);
        }
        if (result == 0) {
            result = Integer.compare(tiny, other.tiny);
        }
        if (result == 0) {
            // The arguments are swapped so that a dev build ranks lower: 7.5.0-dev against 7.5.0
            // gives Boolean.compare(false, true) = -1.
            result = Boolean.compare(other.dev, dev);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        // The dev flag fills the lowest bit, so 7.5.0 and 7.5.0-dev get hashes that differ by one.
        return ((major * 31 + minor) * 31 + tiny) * 2 + (dev ? 1 : 0);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + tiny + (dev ? DEV_SUFFIX : "");
    }
}
