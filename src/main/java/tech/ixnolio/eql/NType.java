/*
 * Value types passed to cast and type conditions; stype holds each constant's lowercase name
 * string.
 */
package tech.ixnolio.eql;

public enum NType {

    MinKey("minkey"),

    Double("double"),

    String("string"),

    Object("object"),

    ObjectId("oid"),

    Bool("bool"),

    Date("date"),

    Null("null"),

    Int32("int32"),

    Timestamp("timestamp"),

    Int64("int64"),

    Decimal("decimal"),

    MaxKey("maxkey");

    public final String stype;

    private NType(String stype){
        this.stype = stype;
    }


}
