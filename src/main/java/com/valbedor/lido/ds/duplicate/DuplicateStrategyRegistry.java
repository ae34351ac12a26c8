package com.valbedor.lido.ds.duplicate;

import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.HashMap;

import javax.jdo.JDOFatalInternalException;

/**
 * Registry of known inheritance strategies.
 *
 */
public class DuplicateStrategyRegistry {
    /**
     * Keys are lowercase "<type>-<name>". The constructor registers exactly two strategies.
     */
    private HashMap strategies;

    /**
     * Constructor.
     *
     * @param af the class mapping factory.
     * @param s the datastore.
     * @param conf the engine configuration.
     * @param meta MetaData for the persistent classes.
     */
    public DuplicateStrategyRegistry(MappingFactory af, AbstractDictionary s, ConfigContext conf, PackageMetadata2 meta) {
        strategies = new HashMap();

        // Each strategy is created once here and shared by every caller of getStrategy.
        SqlEntityStore datastore = new SqlEntityStore(af, s, conf, meta);
        ApplicationIdDuplicateStrategy application = new ApplicationIdDuplicateStrategy(s);
        
        strategies.put("datastore-duplicate", datastore);
        strategies.put("application-duplicate", application);
    }

    /**
     * Get an inheritance strategy.
     *
     * @param className the strategy class name.
     * @param datastore true if this is a datastore identity inheritance strategy.
     * @return a strategy; the default datastore strategy if className is null.
     * @throws JDOFatalInternalException if no strategy is registered for className.
     */
    public DuplicateStrategy getStrategy(String className, boolean datastore) {
        // Lookup key example: className "Duplicate" with datastore false gives
        // "application-duplicate". Only the name "duplicate", in any case, resolves.
        String defaultType = datastore ? "datastore" : "application";
        DuplicateStrategy obj;

        // A null className always yields the datastore strategy, even when datastore is false.
        if (className == null) {
            // get default
            obj = (DuplicateStrategy) strategies.get("datastore-duplicate");
        } else {
            // get by name or type
            String key = defaultType + "-" + className;
            obj = (DuplicateStrategy) strategies.get(key.toLowerCase());
            if (obj == null) {
                throw new JDOFatalInternalException("Inheritance strategy not found " + key);
            }
        }
        return obj;
    }
}
