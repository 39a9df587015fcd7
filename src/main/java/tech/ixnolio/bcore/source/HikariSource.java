package tech.ixnolio.bcore.source;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import tech.ixnolio.bcore.db.BDateSource;
import tech.ixnolio.util.Prop;

/**
 * A BDateSource backed by a HikariCP pool. The name picks the class-path settings file
 * "/&lt;name&gt;.properties", whose keys are HikariCP's own (jdbcUrl, username, password, ...).
 */
public class HikariSource implements BDateSource {
    private final HikariDataSource dataSource;

    public HikariSource(String name) {
        Properties props = new Properties();
        Prop.load("/" + name + ".properties").to(props);
        dataSource = new HikariDataSource(new HikariConfig(props));
    }

    @Override
    public Connection getConnection() {
        // An SQLException is logged and null is returned, as in WebSource.
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            LOG.warn("\u83b7\u53d6\u8fde\u63a5\u5931\u8d25", e);
        }

        return null;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void close() {
        dataSource.close();
    }
}
