/*
 * An ISql built either from a DataSource or from a name resolved through Conn. The static default
 * read and write names, both "ddl" at start, are used by read() and write(). Changing a default
 * affects only instances built afterwards.
 */
package tech.ixnolio.bcore.db;

import javax.sql.DataSource;

import tech.ixnolio.cache.ICache;

public class NSql extends ISql {

	private static String DEFAULT_SQL_SOURCE = "ddl";
	private static String DEFAULT_DDL_SOURCE = "ddl";

	private ICache cache;

	public NSql(final DataSource ds) {
		super(ds);
	}

	/**
	 * Conn.getDataSource can return null, and that null is passed to ISql unchanged.
	 */
	public NSql(final String jndi) {
		super(Conn.getDataSource(jndi));
	}

	public static void setReadDataSource(final String jndi) {
		DEFAULT_SQL_SOURCE = jndi;
	}

	public static void setWriteDataSource(final String jndi) {
		DEFAULT_DDL_SOURCE = jndi;
	}

	public static NSql read() {
		return new NSql(DEFAULT_SQL_SOURCE);
	}

	public static NSql write() {
		return new NSql(DEFAULT_DDL_SOURCE);
	}

	@Override
	public ICache getICache() {
		return this.cache;
	}

	public void setCache(final ICache cache) {
		this.cache = cache;
	}

}
