/*
 * A static facade over two NSql instances: RDB serves every query overload, and WDB serves execute
 * and insert. setDefaultDatabase points both at one configuration name. The DataSource setters can
 * split them into separate read and write sources. Both fields stay null until one of these
 * setters runs, so it must be called before any query or write. Each query overload only forwards
 * to RDB, and each write returns one field of the IResult that WDB produces.
 */
package tech.ixnolio.bcore.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import tech.ixnolio.bcore.mo.Record;
import tech.ixnolio.bcore.mo.RecordSet;
import tech.ixnolio.cache.ICache;

public class HSF {

	private static NSql WDB;
	private static NSql RDB;

	/**
	 * Changes NSql's static read and write defaults before building both instances, so NSql.read()
	 * and NSql.write() called elsewhere also use this name afterwards.
	 */
	public static void setDefaultDatabase(final String _dbl) {
		NSql.setReadDataSource(_dbl);
		NSql.setWriteDataSource(_dbl);
		WDB = NSql.write();
		RDB = NSql.read();
	}

	public static NSql getWriteDatabase() {
		return WDB;
	}

	public static NSql getReadonlyDatabase() {
		return RDB;
	}

	/**
	 * A null DataSource is ignored and the previous instance is kept; the same holds for
	 * setReadonlyDatabase.
	 */
	public static void setWriteDatabase(final DataSource ds) {
		if (ds == null) {
			return;
		}
		WDB = new NSql(ds);
	}

	public static void setReadonlyDatabase(final DataSource ds) {
		if (ds == null) {
			return;
		}
		RDB = new NSql(ds);
	}

	/**
	 * Only the read instance gets the cache, and only if it exists at the time of the call. An RDB
	 * that is replaced later starts without a cache.
	 */
	public static void setCache(final ICache inst) {
		if (RDB != null) {
			RDB.setCache(inst);
		}
	}

	/**
	 * Returns a new NSql for the given name, separate from WDB and RDB.
	 */
	public static ISql init(final String _dbl) {
		return new NSql(_dbl);
	}

	public static RecordSet<Record> query(final String sql, final int nCommonPageSize, final int nCurrentPage) {
		return RDB.query(sql, nCommonPageSize, nCurrentPage);
	}

	public static RecordSet<Record> query(final String sql, final int nCommonPageSize, final int nCurrentPage,
			final int timeout) {
		return RDB.query(sql, nCommonPageSize, nCurrentPage, timeout);
	}

	public static RecordSet<Record> query(final String sql) {
		return RDB.query(sql);
	}

	public static RecordSet<Record> query(final String sql, final int timeout) {
		return RDB.query(sql, timeout);
	}

	public static RecordSet<Record> query(final String sql, final Object... para) {
		return RDB.query(sql, para);
	}

	/**
	 * Wraps the varargs in a list so RDB receives the list-and-timeout form rather than the
	 * varargs one.
	 */
	public static RecordSet<Record> query(final String sql, final int timeout, final Object... para) {
		return RDB.query(sql, Arrays.asList(para), timeout);
	}

	public static RecordSet<Record> query(final String sql, final Map<String, String> m, final int cps,
			final int cp) {
		return RDB.query(sql, m, cps, cp);
	}

	public static RecordSet<Record> query(final String sql, final Map<String, String> m, final int cps,
			final int cp, final int timeout) {
		return RDB.query(sql, m, cps, cp, timeout);
	}

	public static RecordSet<Record> query(final String sql, final Map<String, String> m) {
		return RDB.query(sql, m);
	}

	public static RecordSet<Record> query(final String sql, final Map<String, String> m, final int timeout) {
		return RDB.query(sql, m, timeout);
	}

	/**
	 * Returns the per-statement counts taken from the batch result's btat().
	 */
	public static int[] _excute(final String... sql) {
		return WDB.execute(sql).btat();
	}

	/**
	 * Returns the affected-row count from stat().
	 */
	public static int exec(final String sql, final Object... para) {
		return WDB.execute(sql, para).stat();
	}

	/**
	 * Narrows the long returned by WDB.insert to int.
	 */
	public static int insert(final String sql) {
		return (int) WDB.insert(sql);
	}

	public static int[] excute(final List<String> sqlList) {
		return WDB.execute(sqlList).btat();
	}

}
