/*
 * Extends HashSet with static factories and put, which adds an element and returns the set so
 * calls can be chained; putting a duplicate leaves the set unchanged.
 */
package tech.ixnolio.cache.util;

import java.util.Collection;
import java.util.HashSet;

public class HSet<E> extends HashSet<E> {
    public HSet(){
        super();
    }
    public HSet(Collection<? extends E> c) {
        super(c);
    }

    public HSet(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public HSet(int initialCapacity) {
        super(initialCapacity);
    }

    public static HSet init(){
        return new HSet<>();
    }
    public static HSet init(int initialCapacity){
        return new HSet<>(initialCapacity);
    }

    public HSet<E> put(E e){
        super.add(e);
        return this;
    }
}
