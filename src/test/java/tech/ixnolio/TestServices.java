/*
 * Loads the Redis host and port once from the class path file services.properties and gives the
 * tests new Redis clients for them.
 */
package tech.ixnolio;

import java.util.HashMap;
import java.util.Map;

import tech.ixnolio.cache.redis.Redis;
import tech.ixnolio.util.Prop;

/**
 * The services the tests use, from src/test/resources/services.properties.
 */
public final class TestServices {

    private static final Map<Object, Object> SETTINGS = new HashMap<>();

    static {
        // The static block sits above the constants, so SETTINGS is filled before they read it,
        // because static initialisers run in text order.
        Prop.load("/services.properties").to(SETTINGS);
    }

    public static final String REDIS_HOST = (String) SETTINGS.get("redis.host");

    public static final int REDIS_PORT = Integer.parseInt((String) SETTINGS.get("redis.port"));

    public static Redis redis() {
        return new Redis(REDIS_HOST, REDIS_PORT);
    }
}
