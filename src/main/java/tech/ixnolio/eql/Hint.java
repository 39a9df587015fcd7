/*
 * Empty marker interface that declares no methods.
 */
package tech.ixnolio.eql;

public interface Hint {

    
}
