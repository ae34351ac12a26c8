package com.valbedor.lido.ds.jdbc.tracked.maps;

import java.util.Map;
import java.util.Set;

/**
 * This interface provides the basic methods for manipulating the tracked collections.
 */
public interface TrackableMap
{
    /**
     * Returns the <code>TrackableMap</code> as a <code>Map</code>.
     */
    public Map asMap();
    
    /**
     * Returns a <code>Set</code> of all keys which have 
     * been removed from this map.<br>
     *
     * NOTE:<br>
     * In the case of adding a new mapping to a key and later removing it 
     * this key won't appear in the returned set.
     */
    public Set getRemovedKeys();
    
    /**
     * Returns a <code>Set</code> of all keys whose existing mapping has been changed.
     */
    public Set getModifiedKeys(); 
    
    /**
     * Returns a <code>Set</code> of all keys which have been added to the
     * map.
     */
    public Set getAddedKeys();
}
