/*
 * Contract for a named database source: Conn asks it for its DataSource and calls close() when
 * shutting down.
 */
package tech.ixnolio.bcore.db;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface BDateSource {
	
	static final Logger LOG = LogManager.getLogger();
	
	public Connection getConnection();
	
	public DataSource getDataSource();

	public void close();
}
