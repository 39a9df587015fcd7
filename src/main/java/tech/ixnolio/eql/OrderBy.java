/*
 * Fluent sort contract in which desc and asc each accept several fields.
 */
package tech.ixnolio.eql;

public interface OrderBy {

    OrderBy desc(String...fields);

    OrderBy asc(String...fields);

}
