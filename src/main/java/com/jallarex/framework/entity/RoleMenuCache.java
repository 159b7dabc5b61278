/*
 * Keeps one process-wide map of menu data in a static field, which setCacheData replaces as a
 * whole and getCacheData reads.
 */
package com.jallarex.framework.entity;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RoleMenuCache
{
 
    private static Logger logger = Logger.getLogger(RoleMenuCache.class);
    
    private static Map<String,Object> cacheData = new HashMap<String,Object>();
    
    public static Map<String, Object> getCacheData() {
        return cacheData;
    }

    /**
     * Empties the current map before swapping in the new one, so a caller still holding the old
     * reference from getCacheData sees it emptied. The new map is kept by reference.
     */
    public synchronized static void setCacheData(Map<String, Object> cacheData) 
    {
    	RoleMenuCache.cacheData.clear();
    	RoleMenuCache.cacheData = cacheData;
        logger.info("Cached Menu Data: "+getCacheData().size()+" ");
    }

	
}
