/*
 * Nested builder whose put chains within the item, while e() hands back the T it belongs to.
 */
package tech.ixnolio.eql;

public interface UItem<T> extends QL{

    UItem<T> put(String field,Object value);

    T e();



}
