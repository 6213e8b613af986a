/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.java;

/** A query with no filters: it selects every entity of a collection. */
public class Query {
}
