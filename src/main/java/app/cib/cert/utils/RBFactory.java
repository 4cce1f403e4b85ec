/*
 * Caches one ResourceBundle wrapper per bundle name in a shared map, so that repeated getInstance
 * calls for a name return the same object. getString without a default throws
 * MissingResourceException for an absent key, while the two-argument form returns the default
 * instead.
 */
package app.cib.cert.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RBFactory {
    private static Map instances = new HashMap();
    
    private ResourceBundle bundle;
    
    private RBFactory(String bundleName){
        bundle = ResourceBundle.getBundle(bundleName);
    }
    
    public static synchronized RBFactory getInstance(String bundleName){
        RBFactory rb = (RBFactory)instances.get(bundleName);
        if (rb == null){
            rb = new RBFactory(bundleName);
            instances.put(bundleName, rb);
        }
        return rb;
    }
    
    public String getString(String key){
        return bundle.getString(key);
    }
    
    public String getString(String key, String defaultValue){
        try{
            return bundle.getString(key);
        }
        catch(MissingResourceException e){
            return defaultValue;
        }
    }
}
