/*
 * Result kinds a command declares; Response.check matches them against the accessor called.
 */
package tech.ixnolio.cache;

public enum RtnType {
    BOOLEAN, STRING, NUM, LIST, JSON, CKV, DOUBLE;
}
