/*
 * Chains appends onto a private StringBuilder created with room for 1024 chars. inst starts the
 * chain with a first value, each p overload appends and returns the same object, and toString
 * gives the text built so far.
 */
package tech.ixnolio.util;

/**
 * <b> StringBuilder Tool </b>
 */
public class ST{

    private final StringBuilder sb;

    private ST(){
        this.sb=new StringBuilder(1024);
    }

    public static ST inst(String init){
        ST st=new ST();
        // A null init appends the text "null".
        st.sb.append(init);
        return st;
    }

    public ST p(String value){
        sb.append(value);
        return this;
    }

    public ST p(Object obj){
        // The value is appended as String.valueOf(obj), so null gives "null".
        sb.append(obj);
        return this;
    }

    public ST p(StringBuffer sb){
        this.sb.append(sb);
        return this;
    }

    public ST p(CharSequence s){
        sb.append(s);
        return this;
    }

    public ST p(CharSequence s,int start,int end){
        // start is inclusive and end exclusive; indexes outside s throw IndexOutOfBoundsException.
        sb.append(s,start,end);
        return this;
    }

    public ST p(char[] chars){
        sb.append(chars);
        return this;
    }

    public ST p(char[] chars,int offset,int len){
        // Takes len chars starting at offset, not an end index.
        sb.append(chars,offset,len);
        return this;
    }

    public ST p(boolean b){
        sb.append(b);
        return this;
    }

    public ST p(char c){
        sb.append(c);
        return this;
    }

    public ST p(int i){
        sb.append(i);
        return this;
    }

    public ST p(long lng){
        sb.append(lng);
        return this;
    }

    public ST p(float f){
        sb.append(f);
        return this;
    }

    public ST p(double d){
        sb.append(d);
        return this;
    }

    @Override
    public String toString(){
        return sb.toString();
    }

}
