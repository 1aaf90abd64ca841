/*
 * Loads each type's schema from xsd/<type>.xsd on the classpath and caches it by type name in a
 * shared singleton whose methods are synchronized. Once lockPool is called the cache is emptied
 * and no longer filled, so every later getSchema compiles the schema again.
 */
package cern.fesa.control.validation.internal;

import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Compiles the schema of each document type (<code>xsd/&lt;type&gt;.xsd</code>) and keeps it until the pool is locked.
 */
public final class FesaGrammarPool {

    private static final FesaGrammarPool INSTANCE = new FesaGrammarPool();

    private final Map<String, Schema> schemas = new HashMap<>();
    private boolean locked;

    private FesaGrammarPool() {
    }

    public static FesaGrammarPool getInstance() {
        return INSTANCE;
    }

    public synchronized void lockPool() {
        locked = true;
        // Clearing the cache together with setting locked means schemas compiled before the lock
        // are not reused either.
        schemas.clear();
    }

    /**
     * @return The schema of that type.
     */
    public synchronized Schema getSchema(String type) throws SAXException {
        Schema schema = schemas.get(type);
        if (schema == null) {
            java.net.URL xsd = FesaGrammarPool.class.getClassLoader().getResource("xsd/" + type + ".xsd");
            if (xsd == null) {
                // Reported as a SAXException so that Validator records a missing schema as a
                // document error instead of failing.
                throw new SAXException("No schema for documents of type " + type);
            }
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
            if (!locked) {
                schemas.put(type, schema);
            }
        }
        return schema;
    }
}
