/*
 * ArrayList with static factories and add methods that return the list, so calls can be chained.
 */
package tech.ixnolio.eql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class QList<T> extends ArrayList<T>{

    public QList(int initialCapacity) {
        super(initialCapacity);
    }

    public QList() {}

    public static QList init(){
        return new QList();
    }

    public static QList init(int capacity){
        return new QList(capacity);
    }

    /**
     * Overload pitfall: init(5) or init(Integer.valueOf(5)) picks init(int) and returns an empty
     * list, because Java tries the varargs form last. By contrast, init(5, 6) gives the list [5,
     * 6].
     */
    public static QList init(Object... vals){
        return new QList(vals.length).fluentAddAll(Arrays.asList(vals));
    }

    public QList fluentAddAll(Collection<? extends T> collection){
        super.addAll(collection);
        return this;
    }

    public QList fluentAdd(T obj){
        add(obj);
        return this;
    }



}
