/*
 * Supplies JDBC connections from a DataSource that the constructor looks up once by JNDI name.
 * close does nothing, so the DataSource is left as it was.
 */
package tech.ixnolio.bcore.source;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import tech.ixnolio.bcore.db.BDateSource;

public class WebSource implements BDateSource {
    DataSource dataSource;

    public WebSource(String jndi) throws NamingException {
        InitialContext ctx = new InitialContext();
        dataSource = (DataSource) ctx.lookup(jndi);
    }

    @Override
    public Connection getConnection() {
        // An SQLException is logged at warn level and swallowed, so callers get null instead of an
        // exception and must check for it.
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
        // NO OP
    }
}
