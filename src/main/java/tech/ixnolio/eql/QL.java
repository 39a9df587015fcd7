/*
 * Base query-document contract with plain and fluent put methods for single fields and whole maps.
 */
package tech.ixnolio.eql;

import java.util.Map;

public interface QL {

    QL oid(String field);

    QL put(String field,Object value);

    QL put(String field,Object...value);

    QL fluentPut(String field,Object value);

    QL fluentPutAll(Map map);

    String toString();
}
