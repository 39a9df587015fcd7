import tech.ixnolio.bcore.db.HSF;
import tech.ixnolio.cache.redis.Redis;

/**
 * A caller's short program: opens the database named "example" (example.properties beside this
 * file), makes and fills a small table, caches query results in Redis and runs one paged query
 * twice; the second answer comes from the cache. The README gives the command that runs it; its
 * arguments are the Redis host and port.
 */
public class Example {

    public static void main(String[] args) {
        HSF.setDefaultDatabase("example");
        HSF.exec("drop table if exists example_city");
        HSF.exec("create table example_city (id serial primary key, name varchar(40), people int)");
        HSF.excute(java.util.Arrays.asList(
                "insert into example_city(name, people) values('Lisbon', 545000)",
                "insert into example_city(name, people) values('Porto', 232000)",
                "insert into example_city(name, people) values('Braga', 193000)"));

        HSF.setCache(new Redis(args[0], Integer.parseInt(args[1])));
        String sql = "select name, people from example_city order by people desc";
        System.out.println(HSF.query(sql, 2, 1, 60).toJson());
        System.out.println(HSF.query(sql, 2, 1, 60).toJson());
    }
}
