/*
 * Holds one feed ad's key/value content and an index.
 */
package com.weltaria.ad;

import java.util.HashMap;

public class FeedAdsInfo {

    public int index = 0;
    public HashMap<String, Object> content;
    /**
     * Returns the value's toString, or an empty string when the map, the key or the value is null.
     */
    public String getContentValue(String key) {
    	String value = "";
    	if (content != null) {
    		Object obj = content.get(key);
        	if (obj != null)
        	{
        		value = obj.toString();
        	}
    	}
        return value;
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }
}
