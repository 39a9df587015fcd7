/*
 * Header map backed by ConcurrentHashMap so it can be shared across threads, with static factories
 * and a put that chains.
 */
package tech.ixnolio.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QHeader extends ConcurrentHashMap<String,String> {

    public QHeader() {
        super();
    }

    public QHeader(Map<? extends String, ? extends String> map) {
        super(map);
    }

    public static QHeader init(){
        return new QHeader();
    }

    public static QHeader init(Map<? extends String, ? extends String> map){
        return new QHeader(map);
    }

    /**
     * As with any ConcurrentHashMap put, a null key or value throws NullPointerException, so leave
     * absent headers out; a repeated key replaces the earlier value.
     */
    public QHeader fluentPut(String key, String value){
        super.put(key,value);
        return this;
    }
}
