/*
 * Fluent projection contract. select and unselect choose fields, while the arithmetic, string,
 * type and array methods each pass one field through a single function. Every method returns the
 * Selector for chaining.
 */
package tech.ixnolio.eql;

public interface Selector {

    Selector select(String...fields);

    Selector select(String lf,Object value);

    Selector unselect(String...fields);

    Selector add(String field, Number value);

    Selector subtract(String field, Number value);

    Selector multiply(String field, Number value);

    Selector divide(String field, Number value);

    Selector mod(String field, Number value);

    /**
     * substr comes with and without a length, and slice below likewise comes with a start and
     * length or with a single skip.
     */
    Selector substr(String field, Number start);

    Selector substr(String field, Number start,Number length);

    Selector lower(String field);

    Selector upper(String field);

    Selector strlen(String field);

    Selector ltrim(String field);

    Selector rtrim(String field);

    Selector trim(String field);

    Selector cast(String field, NType nType);

    Selector type(String field);

    Selector abs(String field);

    Selector ceiling(String field);

    Selector floor(String field);

    Selector size(String field);

    Selector slice(String field,Number start,Number length);

    Selector slice(String field,Number skip);

    Selector elemMatch(String field, QL... qls);

    Selector elemMatchOne(String field, QL... qls);

}
