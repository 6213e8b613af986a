/*
 * One quiz picture in a collection, with its done flag as its only progress state; toJSON writes
 * id and flag, restoreFromJSON reads the flag back.
 */
package com.elteno.artmaster.model.collections;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture {
    public int id = 0;
    public String title = null;
    public String author = null;
    public String authorId = null;
    public Boolean isDone = false;
    public PictureCollection collection = null;

    public Picture() {

    }

    public File getImageFile() {
        return getImageFile("jpg");
    }

    /**
     * Needs collection to be set; the path comes from PictureCollection.getPictureFile.
     */
    public File getImageFile(String ext) {
        return collection.getPictureFile(this, ext);
    }

    public JSONObject toJSON() {
        JSONObject output = new JSONObject();
        try {

            output.put("id", this.id);
            output.put("isDone", this.isDone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;

    }

    /**
     * Only isDone is read; a missing or non-boolean value is logged and leaves the current flag
     * unchanged.
     */
    public void restoreFromJSON(JSONObject object) {
        try {
            isDone = object.getBoolean("isDone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
