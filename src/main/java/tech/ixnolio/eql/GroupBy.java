/*
 * Fluent contract for group-stage aggregations: every method takes an origin field, usually with
 * an alias, and returns the builder for chaining. Only distinct also has a one-argument form.
 */
package tech.ixnolio.eql;

public interface GroupBy {

    GroupBy distinct(String origin);

    GroupBy distinct(String alias,String origin);

    GroupBy count(String alias,String origin);

    GroupBy min(String alias,String origin);

    GroupBy max(String alias,String origin);

    GroupBy first(String alias,String origin);

    GroupBy last(String alias,String origin);

    GroupBy push(String alias,String origin);

    GroupBy avg(String alias,String origin);

    GroupBy sum(String alias,String origin);

}
