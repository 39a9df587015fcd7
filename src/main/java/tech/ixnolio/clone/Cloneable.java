/*
 * Narrows Object.clone to a public method that returns T, so callers need no cast.
 */
package tech.ixnolio.clone;

public interface Cloneable<T> extends java.lang.Cloneable{

    T clone();
}
