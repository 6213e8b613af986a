/*
 * Stand-in for the Facebook SDK 3 (a sign-in service): plain, no session ever opens here.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    /**
     * The SDK's GraphObject also has getProperty and asMap.
     */
    JSONObject getInnerJSONObject();
}
