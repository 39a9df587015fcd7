package tech.ixnolio.eql;

/**
 * Comparison operators, named as the Matcher methods that compare a field with a value.
 */
public enum OP {

    lt("$lt"), //小于

    lte("$lte"), //小于等于

    gt("$gt"), //大于

    gte("$gte"), //大于等于

    et("$eq"), //等于

    ne("$ne"); //不等于

    public final String op;

    private OP(String op){
        this.op = op;
    }
}
