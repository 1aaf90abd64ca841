/*
 * Wraps a document file and parses the XML afresh on each call to read, building the entity from
 * the root element's tag and attributes. Nothing is cached, so changes on disk show at the next
 * read. The document kind and project type come from the file extension alone, and the project
 * folder is the parent of the nearest ancestor named src.
 */
package cern.fesa.model.document;

import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A FESA document on disk: a class design (.design), a deploy unit (.deploy) or a device instance file (.instance).
 * Its project is the folder that holds its <code>src</code> folder.
 */
public class FesaDocument {

    private final File file;

    public FesaDocument(File file) {
        this.file = file;
    }

    public FesaDocument(URI uri) {
        this(new File(uri));
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDesignClass() {
        return getName().endsWith(".design");
    }

    public boolean isDeployUnit() {
        return getName().endsWith(".deploy");
    }

    /**
     * The nearest src ancestor decides. For example, /ws/proj/src/test/fec1/a.instance gives
     * /ws/proj. A file with no src ancestor falls back to its own folder.
     */
    public File getProjectPath() {
        for (File dir = file.getAbsoluteFile().getParentFile(); dir != null; dir = dir.getParentFile()) {
            if (dir.getName().equals("src") && dir.getParentFile() != null) {
                return dir.getParentFile();
            }
        }
        return file.getAbsoluteFile().getParentFile();
    }

    public String getProjectName() {
        return getProjectPath().getName();
    }

    /**
     * Any file that is not a .design, including a .instance, counts as a deploy-unit project.
     */
    public ProjectType getProjectType() {
        return isDesignClass() ? ProjectType.CLASS_PROJECT : ProjectType.DEPLOY_UNIT_PROJECT;
    }

    /**
     * Reads the entity that the document holds.
     * @return A {@link DesignClass}, {@link DeployUnit} or {@link InstantiationClass}.
     */
    public FesaEntity read() throws FesaException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Secure processing makes the parser apply its processing limits to the document.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new FesaException("Could not read " + file + ": " + e.getMessage(), e);
        }
        // Read for every kind of root; a missing or empty attribute gives a null version, not an
        // error.
        Version fesaVersion = version(root, "fesa-version");
        switch (root.getTagName()) {
            case "design":
                return new DesignClass(root.getAttribute("name"), version(root, "version"), fesaVersion,
                        headers(root, "composition"), headers(root, "association"));
            case "deploy-unit":
                return new DeployUnit(root.getAttribute("name"), version(root, "version"), fesaVersion,
                        headers(root, "class"));
            case "instance":
                // The LinkedHashMap keeps devices in document order. A repeated device name takes
                // the later class but keeps its first position.
                Map<String, String> devices = new LinkedHashMap<>();
                // getElementsByTagName matches device elements at any depth, not only direct
                // children of the root.
                NodeList nodes = root.getElementsByTagName("device");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element device = (Element) nodes.item(i);
                    devices.put(device.getAttribute("name"), device.getAttribute("class"));
                }
                // An instance carries no name or version of its own. Absent deploy-unit or fec
                // attributes arrive as empty strings, as DOM getAttribute returns.
                return new InstantiationClass(root.getAttribute("deploy-unit"), root.getAttribute("fec"), fesaVersion, devices);
            default:
                // Any other root tag, such as a non-FESA XML file, is rejected here.
                throw new FesaException(file + " holds no FESA entity but " + root.getTagName());
        }
    }

    private static Version version(Element element, String attribute) throws FesaException {
        String text = element.getAttribute(attribute);
        return text.isEmpty() ? null : new Version(text);
    }

    private static List<DesignClassHeader> headers(Element root, String tag) throws FesaException {
        List<DesignClassHeader> headers = new ArrayList<>();
        // Like devices, headers are collected from descendants at any depth, in document order.
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            // A header without a version attribute gets a null version through the version helper.
            headers.add(new DesignClassHeader(element.getAttribute("name"), version(element, "version")));
        }
        return headers;
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
