/*
 * Fluent contract for building match conditions as a QL, in which each condition method returns
 * the Matcher so calls can be chained. Arithmetic and string functions take a field, optional
 * operands, an OP and the value to compare against. The logical operators and, or and not come in
 * two forms. With no arguments they return a UItem whose e() leads back to a Matcher. With
 * arguments they combine QL parts that are already built.
 */
package tech.ixnolio.eql;

public interface Matcher extends QL {

    Matcher oid(String field);

    Matcher expand(String field);

    Matcher lt(String field,Object value);

    Matcher lte(String field,Object value);

    Matcher gt(String field,Object value);

    Matcher gte(String field,Object value);

    Matcher et(String field,Object value);

    Matcher ne(String field,Object value);

    Matcher nin(String field,Object... value);

    Matcher in(String field,Object... value);

    Matcher add(String lf,Number value,OP op,Number op_val);

    Matcher subtract(String lf,Number value,OP op,Number op_val);

    Matcher multiply(String lf,Number value,OP op,Number op_val);

    Matcher divide(String lf,Number value,OP op,Number op_val);

    Matcher mod(String lf,Number value,OP op,Number op_val);

    /**
     * Variant without an OP argument, with eq_v as the only comparison value.
     */
    Matcher mod(String lf,Number value,Number eq_v);

    Matcher substr(String lf,Number value,OP op,String op_val);

    Matcher substr(String lf,Number start,Number length,OP op,String op_val);

    Matcher strlen(String lf,OP op,Number value);

    Matcher upper(String lf,OP op,String value);

    Matcher lower(String lf,OP op,String value);

    Matcher ltrim(String lf,OP op,String value);

    Matcher rtrim(String lf,OP op,String value);

    Matcher trim(String lf,OP op,String value);

    Matcher trim(String lf,NType nType,OP op,String value);

    Matcher type(String lf,NType nType);

    /**
     * Takes Fn constants whose arguments are set beforehand through Fn.val; those arguments are
     * shared by every use of the same constant.
     */
    Matcher stream(Object source,OP op,String op_val,Fn...functions);

    Matcher cast(String lf,NType nType,OP op,Object value);

    Matcher abs(String lf, OP op, Number op_val);

    Matcher ceiling(String lf, OP op, Number op_val);

    Matcher floor(String lf, OP op, Number op_val);

    Matcher size(String lf,OP op,Number op_val);

    Matcher all(String lf,Object...vals);

    Matcher elemMatch(String lf, QL... qls);

    UItem<Matcher> and();

    Matcher and(QL... qls);

    UItem<Matcher> or();

    Matcher or(QL... qls);

    UItem<Matcher> not();

    Matcher not(QL... qls);

    Matcher regexi(String lf,String val); //正则匹配，忽略大小写

    Matcher regexm(String lf,String val); //正则匹配，多行。

    Matcher regexx(String lf,String val); //正则匹配，表达式中原始空格和#号将忽略。

    Matcher regexs(String lf,String val); //正则匹配，点号匹配所有字符，包括换行。

    Matcher isNull(String lf);

    Matcher isNotNull(String lf);

    Matcher exists(String lf);

    Matcher notExists(String lf);

    Matcher field(String field1,OP op,String field2);

    Matcher put(String fieldName,Object val); //默认为等于匹配

    /**
     * Number-only variant of put that names the operator explicitly instead of using the default.
     */
    Matcher put(OP op,String fieldName,Number val);


}
