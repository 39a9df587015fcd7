/*
 * Fluent contract for update operations. Each operator either takes a ready QL and returns the
 * Modifier, or takes no arguments and returns a UItem whose e() gives back a Modifier. inc also
 * accepts a single field, a field with a count, a field-to-count map or several fields.
 */
package tech.ixnolio.eql;

import java.util.Map;

public interface Modifier {

    Modifier set(QL qx);

    UItem<Modifier> set();

    Modifier unset(QL qx);

    UItem<Modifier> unset();

    Modifier pop(QL qx);

    UItem<Modifier> pop();

    Modifier pull(QL qx);

    UItem<Modifier> pull();

    UItem<Modifier> pullAll();

    UItem<Modifier> pullBy();

    UItem<Modifier> pullAllBy();

    UItem<Modifier> push();

    UItem<Modifier> pushAll();

    UItem<Modifier> replace();

    Modifier addtoset(QL qx);

    UItem<Modifier> addtoset();

    Modifier inc(String field);

    Modifier inc(String field,Integer count);

    Modifier inc(Map<String,Integer> fieldMap);

    Modifier inc(QL qx);

    Modifier inc(String...fields);

    UItem<Modifier> inc();

}
