/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.java.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Holds only the ACL here; Kinvey's metadata also has fields such as lmt and ect.
 */
public class KinveyMetaData {

    /** Who may read ("r") and write ("w") an entity, by user id. */
    public static class AccessControlList extends GenericJson {
        @Key("r")
        private List<String> read;
        @Key("w")
        private List<String> write;

        public void setRead(List<String> read) {
            this.read = read;
        }

        public void setWrite(List<String> write) {
            this.write = write;
        }
    }
}
