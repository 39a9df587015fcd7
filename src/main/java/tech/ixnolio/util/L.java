/*
 * Builds a text, often SQL, by chaining appends onto one StringBuilder. The a methods append raw
 * values and the a2 methods add a trailing comma. The s methods wrap a value in single quotes and
 * double any quote inside it, and s2 adds a comma after that. The e methods end the chain by
 * returning the text.
 */
package tech.ixnolio.util;

public class L{

    StringBuilder sb;

    public L(String value){
        // new StringBuilder(String) throws NullPointerException on null, so a start value is
        // required here.
        sb=new StringBuilder(value);
    }

    public L(){
        sb=new StringBuilder();
    }

    static public L i(String value){
        return new L(value);
    }

    static public L i(){
        return new L();
    }

    public L a(String value){
        // Appending a null String adds the four characters "null".
        sb.append(value);
        return this;
    }

    /**
     * <b>在结尾添加值,不会自动在结尾添加','</b>
     *
     * @param value
     * @return
     */
    public L a(Integer value){
        sb.append(value);
        return this;
    }

    /**
     * <b>在结尾添加值,不会自动在结尾添加','</b>
     *
     * @param value
     * @return
     */
    public L a(Long value){
        sb.append(value);
        return this;
    }

    public L a(Short value){
        sb.append(value);
        return this;
    }

    /**
     * <b>在结尾添加值,并自动在结尾添加','</b>
     *
     * @param value
     * @return
     */
    public L a2(String value){
        sb.append(value).append(',');
        return this;
    }

    /**
     * <b>在结尾添加值,并自动在结尾添加','</b>
     *
     * @param value
     * @return
     */
    public L a2(Integer value){
        sb.append(value).append(',');
        return this;
    }

    /**
     * <b>在结尾添加值,并自动在结尾添加','</b>
     *
     * @param value
     * @return
     */
    public L a2(Short value){
        sb.append(value).append(',');
        return this;
    }

    /**
     * <b>在结尾添加值,并自动在结尾添加','</b>
     *
     * @param value
     * @return
     */
    public L a2(Long value){
        sb.append(value).append(',');
        return this;
    }

    public L r(int start,int end,final String value){
        // Uses StringBuilder.replace: end is exclusive and is cut to the current length, and a
        // start past the length throws.
        sb.replace(start,end,value);
        return this;
    }

    public String e(String value){
        // The value stays in the builder, so later calls on the same L keep extending it.
        return sb.append(value).toString();
    }

    public String e(Integer value){
        return sb.append(value).toString();
    }

    public String e(){
        return sb.toString();
    }

    public L q(String value){
        // No escaping is done here, so an embedded '"' ends the quoted text early.
        sb.append('"').append(value).append('"');
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     */
    public L s(String value){
        if(value==null){
            // A null value becomes the empty literal '' rather than NULL.
            sb.append('\'').append('\'');
        }else{
            // O'Brien becomes 'O''Brien', so the quote cannot close the literal.
            sb.append('\'').append(value.replace("'","''")).append('\'');
        }
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param c
     * @return
     */
    public L s(char c){
        sb.append('\'').append(c).append('\'');
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param c
     * @return
     */
    public L s2(char c){
        s(c);
        sb.append(',');
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     */
    public L s2(String value){
        s(value);
        sb.append(',');
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     */
    public L s2(Integer value){
        // Numbers are left unquoted; a null Integer appends "null,".
        sb.append(value).append(',');
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     */
    public L s2(Long value){
        sb.append(value).append(',');
        return this;
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     * @see #s2(String)
     */
    public L f(String value){
        // Same as s2(String): a quoted value followed by a comma.
        return s2(value);
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     * @see #s(String)
     */
    public L g(String value){
        return s(value);
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     */
    public String ge(String value){
        // Matches se: quotes the value, then returns the whole text.
        return s(value).e();
    }

    /**
     * <b>添加需要处理成字符的字段，如果为String,则加上'',int不加</b>
     *
     * @param value
     * @return
     */
    public String se(String value){
        return s(value).e();
    }

    public static void main(String[] args){
        // Prints the select text ending in "usrid=32)", joined by a, with e closing the bracket.
        System.out.println(i("select usid,nickname,familyrole,headicon,tel from lf_zb_user"+
            " where groupid=(select groupid from lf_zb_user where usrid=").a(32L).e(")"));

    }

}
