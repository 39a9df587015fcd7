/*
 * Works out the database kind from the JDBC driver name once, at construction, then runs queries,
 * paged queries, inserts, updates and batches through one executor. Each public call wraps its
 * JDBC work in a Proc lambda and hands it to _exec. _exec opens and closes a connection, sets
 * auto-commit (off for batches, which it commits or rolls back), catches SQLException and logs the
 * statement with its elapsed time. Named ":name" SQL is rewritten by packSql into "?" markers plus
 * a value list before it reaches the List overloads. Query overloads given a positive timeout
 * first look in the cache from getICache, and pass the fresh result through IResult.cache.
 */
package tech.ixnolio.bcore.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PGobject;

import tech.ixnolio.bcore.mo.Record;
import tech.ixnolio.bcore.mo.RecordSet;
import tech.ixnolio.cache.ICache;
import tech.ixnolio.qson.JSONObject;

public abstract class ISql {

	/**
	 * UNKOWN covers a null DataSource, a failed connection and any unrecognised driver; for it,
	 * packSplitQL leaves SQL unpaged.
	 */
	public enum DBType {
		MYSQL, PSQL, MSSQL, ORACLE, SQLITE, UNKOWN
	}

	protected final DataSource dataSource;
	public final DBType DBTYPE;

	/**
	 * Unit of JDBC work that _exec runs on a connection it owns; an SQLException thrown here is
	 * caught by _exec, not by the caller.
	 */
	public interface Proc {
		IResult exec(Connection conn) throws SQLException;
	}

	/**
	 * tt is the total row count, ps the page size and cp the 1-based page; paths that don't page
	 * pass -1 for all three.
	 */
	public interface IPackRst {
		IResult proc(ResultSet rs, long tt, int ps, int cp) throws SQLException;
	}

	protected final static Logger LOG = LogManager.getLogger();

	/**
	 * A null return turns caching off for that call, even with a positive timeout.
	 */
	public abstract ICache getICache();

	/**
	 * Opens one connection just to read the driver name, lowercased so matching ignores case; the
	 * first matching branch wins, and a driver name starting with "jtds" counts as MSSQL. A failed
	 * connection leaves UNKOWN instead of throwing, and assigning in finally gives the final field
	 * its value on every path.
	 */
	public ISql(final DataSource ds) {
		this.dataSource = ds;
		if (null == ds) {
			DBTYPE = DBType.UNKOWN;
			LOG.warn("DataSource can't be null. ISql init fail.");
		} else {
			DBType tmpDbtype = DBType.UNKOWN;
			try (Connection conn = dataSource.getConnection()) {
				DatabaseMetaData md = conn.getMetaData();
				String dname = md.getDriverName().toLowerCase();

				if (dname.contains("mysql")) {
					tmpDbtype = DBType.MYSQL;
				} else if (dname.contains("postgresql")) {
					tmpDbtype = DBType.PSQL;
				} else if (dname.contains("sqlite")) {
					tmpDbtype = DBType.SQLITE;
				} else if (dname.contains("microsoft") || dname.startsWith("jtds")) {
					tmpDbtype = DBType.MSSQL;
				} else {
					tmpDbtype = DBType.UNKOWN;
				}
			} catch (SQLException ex) {
				tmpDbtype = DBType.UNKOWN;
			} finally {
				DBTYPE = tmpDbtype;
			}
		}
	}

	/**
	 * Throws an SQLException instead of failing with a NullPointerException when the object was
	 * built with a null DataSource.
	 */
	public final Connection getConnection() throws SQLException {
		if (null == dataSource) {
			throw new SQLException("数据源不能为空");
		}
		return dataSource.getConnection();
	}

	public final DBType getDatabaseType() {
		return DBTYPE;
	}

	// ///////////////////////////////////////////////////////////////
	// 查询PAGE
	// ///////////////////////////////////////////////////////////////
	public RecordSet<Record> query(final String sql) {
		// A timeout of 0 means no cache lookup and no caching of the result.
		return query(sql, 0);
	}

	public RecordSet<Record> query(final String sql, final int timeout) {
		return query(sql, (rs, tt, ps, cp) -> {
			return new IResult(rs);
		}, timeout);
	}

	/**
	 * The cache key is built from the raw SQL text alone. SQLite gets a default statement, and
	 * every other database gets a scroll-insensitive, read-only one.
	 */
	public RecordSet<Record> query(final String sql, final IPackRst rst, final int timeout) {
		ICache cdb = null;
		String key = null;
		if (timeout > 0) {
			cdb = getICache();
			if (null != cdb) {
				key = cdb.getKeys(sql);
				final RecordSet<Record> cached = cdb.cacheRecordSet(key);
				if (null != cached) {
					return cached;
				}
			}
		}

		return execQL(connection -> {

			try (Statement stmt = getDatabaseType() == DBType.SQLITE ? connection.createStatement()
					: connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {

				try (ResultSet rs = stmt.executeQuery(sql)) {
					return rst.proc(rs, -1, -1, -1);
				}
			}
		}, sql).cache(cdb, key, timeout).rs();
	}

	public RecordSet<Record> query(String sql, final Map<String, ? extends Object> para, final int ps, final int cp) {
		return query(sql, para, ps, cp, 0);
	}

	public RecordSet<Record> query(String sql, final Map<String, ? extends Object> para, final int ps, final int cp, final int timeout) {
		final List<Object> vals = new ArrayList<>();
		sql = packSql(sql, para, vals);
		// The count wraps the packed SQL as a derived table, e.g. "select count(1) from (select a
		// from t where b = ?) x", so both statements take the same vals in the same order.
		return query("select count(1) from (" + sql + ") x", sql, vals, ps, cp, (rs, tt, ps1, cp1) -> {
			return new IResult(rs, tt, ps1, cp1);
		}, timeout);
	}

	public RecordSet<Record> query(final String sql, final int ps, final int cp) {
		return query(sql, ps, cp, 0);
	}

	public RecordSet<Record> query(final String sql, final int ps, final int cp, int timeout) {
		// Neither statement carries parameters here; the count is the given SQL wrapped in an
		// outer count.
		return query("select count(1) from (" + sql + ") x", sql, ps, cp, timeout);
	}

	/**
	 * The count and the page take the same parameters, so tpl names the same keys as sql, in the
	 * same order.
	 */
	public RecordSet<Record> query(final String tpl, final String sql, final Map<String, ? extends Object> para, final int ps, final int cp) {
		final List<Object> vals = new ArrayList<>();
		// The count template is packed into a throwaway list; the values bound to it are the ones
		// collected from sql.
		return query(packSql(tpl, para, new ArrayList<>()), packSql(sql, para, vals), vals, ps, cp, (rs, tt, ps1, cp1) -> {
			return new IResult(rs, tt, ps1, cp1);
		}, 0);
	}

	// /////////////////////////////////////////////////////////////////////////
	// SQL拼装
	// /////////////////////////////////////////////////////////////////////////
	private static final Pattern NAMED = Pattern.compile("'(?:[^']|'')*'|:(\\w+)");

	/**
	 * Each :name that para holds becomes a ? and its value is added to vals, in the order of the
	 * text. A quoted literal holding such a name, as in '%:name%', becomes one ? whose value is the
	 * literal's text. With vals null, each name is written as its value's text instead.
	 */
	private String packSql(final String sql, final Map<String, ? extends Object> para, final List<Object> vals) {
		// With no map, the text is returned untouched and vals stays empty.
		if (null == para) {
			return sql;
		}
		final StringBuffer sb = new StringBuffer();
		final Matcher m = NAMED.matcher(sql);
		while (m.find()) {
			final String key = m.group(1);
			if (null != key) {
				// A name absent from para is left in the text, because skipped matches are copied
				// verbatim by the next appendReplacement or appendTail. So a PostgreSQL cast such
				// as x::int survives unless para holds "int".
				if (!para.containsKey(key)) {
					continue;
				}
				if (null == vals) {
					// Inline mode is used only for a literal's contents; quoteReplacement keeps a
					// $ or \ in the value from being read as a group reference.
					m.appendReplacement(sb, Matcher.quoteReplacement(packVal(para.get(key))));
					continue;
				}
				vals.add(packParam(para.get(key)));
			} else {
				// Strips the outer quotes, so the match "'%:name%'" gives %:name%, which the
				// nested call turns into %ab% when name is ab.
				final String text = m.group().substring(1, m.group().length() - 1);
				final String packed = null == vals ? text : packSql(text, para, null);
				// A literal holding no known name stays as written and gets no marker.
				if (packed.equals(text)) {
					continue;
				}
				// Example: name = O'Brien in '%:name%'. packVal yields %O''Brien%, and this
				// replace restores %O'Brien% as the bound value. It also undoes any '' the literal
				// itself held.
				vals.add(packParam(packed.replace("''", "'")));
			}
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * On PostgreSQL a text value goes as an untyped parameter, so the database reads it from its
	 * place in the statement, as it would read a quoted literal.
	 */
	private Object packParam(final Object val) {
		// Values that are not Strings, and all values on other databases, are bound as given.
		if (DBType.PSQL != getDatabaseType() || !(val instanceof String)) {
			return val;
		}
		final PGobject obj = new PGobject();
		obj.setType("unknown");
		try {
			obj.setValue((String) val);
		} catch (SQLException ex) {
			// If the wrapper rejects the text, the plain String is bound instead.
			return val;
		}
		return obj;
	}

	/**
	 * Null becomes empty text, and quotes are doubled so the value fits inside a quoted literal;
	 * packSql undoes the doubling when it binds the literal.
	 */
	private String packVal(final Object obj) {
		if (null == obj) {
			return "";
		} else {
			String str = obj.toString();
			if (str.contains("'")) {
				str = str.replaceAll("'", "''");
			}
			return str;
		}
	}

	/**
	 * cp is 1-based. With ps=20 and cp=3, MySQL gets "limit 40,20", PostgreSQL and SQLite get
	 * "limit 20 offset 40", and SQL Server gets "offset 40 rows fetch next 20 rows only", which
	 * SQL Server accepts only after an ORDER BY.
	 */
	public String packSplitQL(final String sql, final int ps, final int cp) {
		String paged;
		switch (getDatabaseType()) {
		case MYSQL:
			paged = sql + " limit " + (cp - 1) * ps + "," + ps;
			break;
		case PSQL:
		case SQLITE:
			paged = sql + " limit " + ps + " offset " + (cp - 1) * ps;
			break;
		case MSSQL:
			paged = sql + " offset  " + (cp - 1) * ps + " rows fetch next  " + ps + " rows only";
			break;
		default:
			paged = sql;
			break;
		}
		return paged;
	}

	public RecordSet<Record> query(final String tpl, final String sql, final int ps, final int cp) {
		return query(tpl, sql, ps, cp, 0);
	}

	public RecordSet<Record> query(final String tpl, final String sql, final int ps, final int cp, int timeout) {
		return query(tpl, sql, ps, cp, (rs, tt, ps1, cp1) -> {
			return new IResult(rs, tt, ps1, cp1);
		}, timeout);
	}

	// ////////////////////////////////////////////////////////
	// 动态占位SQL
	// ////////////////////////////////////////////////////////
	public RecordSet<Record> query(final String tpl, final String sql, final List para, final int ps, final int cp,
			final IPackRst rst, final int timeout) {
		// A page below 1 returns before any cache lookup or database work.
		if (cp < 1) {
			return new IResult().rs();
		}

		ICache cdb = null;
		String key = null;
		if (timeout > 0) {
			cdb = getICache();
			if (null != cdb) {
				key = cdb.getKeys(new JSONObject().fluentPut("sql", sql).fluentPut("para", para).fluentPut("ps", ps).fluentPut("cp", cp));
				final RecordSet<Record> cached = cdb.cacheRecordSet(key);
				if (null != cached) {
					return cached;
				}
			}
		}

		return execQL(connection -> {

			// Stays 0 when the count statement returns no row.
			long tt = 0;
			try (PreparedStatement pstmt = getDatabaseType() ==DBType.SQLITE ? connection.prepareStatement(tpl)
					: connection.prepareStatement(tpl, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
				int i = 1;
				// The same list is bound to the count and the page, and the paging clause adds no
				// markers, so both statements must hold the same placeholders in the same order.
				for (Object obj : para) {
					pstmt.setObject(i++, obj);
				}

				try (ResultSet rs = pstmt.executeQuery();) {

					if (rs.next()) {
						tt = rs.getLong(1);
					}
				}
			}

			// The page statement is rebuilt from sql with the dialect's paging clause appended.
			try (PreparedStatement pstmt = getDatabaseType() ==DBType.SQLITE ? connection.prepareStatement(packSplitQL(sql, ps, cp))
					: connection.prepareStatement(packSplitQL(sql, ps, cp), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
				int i = 1;
				for (Object obj : para) {
					pstmt.setObject(i++, obj);
				}

				try (ResultSet rs = pstmt.executeQuery();) {
					return rst.proc(rs, tt, ps, cp);
				}
			}

		}, new JSONObject().fluentPut("Q", sql).fluentPut("P", para)).cache(cdb, key, timeout).rs();
	}

	public RecordSet<Record> query(final String tpl, final String sql, final int ps, final int cp, final IPackRst rst, final int timeout) {
		if (cp < 1) {
			return new IResult().rs();
		}

		ICache cdb = null;
		String key = null;
		if (timeout > 0) {
			cdb = getICache();
			if (null != cdb) {
				key = cdb.getKeys(new JSONObject().fluentPut("sql", sql).fluentPut("ps", ps).fluentPut("cp", cp));
				final RecordSet<Record> cached = cdb.cacheRecordSet(key);
				if (null != cached) {
					return cached;
				}
			}
		}

		return execQL(conn -> {

			// One Statement runs both queries. The count's ResultSet is closed by its try before
			// the page query runs.
			try (Statement stmt = getDatabaseType() == DBType.SQLITE ? conn.createStatement()
					: conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);) {
				long tt = 0;
				try (ResultSet rs = stmt.executeQuery(tpl);) {
					if (rs.next()) {
						tt = rs.getLong(1);
					}
				}

				// Only the page query's rows reach rst; the count reaches it only as tt.
				try (ResultSet rs = stmt.executeQuery(packSplitQL(sql, ps, cp));) {
					return rst.proc(rs, tt, ps, cp);
				}
			}
		}, sql).cache(cdb, key, timeout).rs();
	}

	public RecordSet<Record> query(final String sql, final List para) {
		return query(sql, para, 0);
	}

	public RecordSet<Record> query(final String sql, final List para, final int timeout) {
		return query(sql, para, (rs, tt, ps, cp) -> {
			return new IResult(rs);
		}, timeout);
	}

	public RecordSet<Record> query(final String sql, final List para, final IPackRst rst, final int timeout) {

		ICache cdb = null;
		String key = null;
		if (timeout > 0) {
			cdb = getICache();
			if (null != cdb) {
				key = cdb.getKeys(new JSONObject().fluentPut("sql", sql).fluentPut("para", para));
				final RecordSet<Record> cached = cdb.cacheRecordSet(key);
				if (null != cached) {
					return cached;
				}
			}
		}

		return execQL(connection -> {
			// Only SQL Server and PostgreSQL get a scroll-insensitive, read-only statement; every
			// other database gets the driver's default.
			if (DBType.MSSQL == getDatabaseType() || DBType.PSQL == getDatabaseType()) {
				try (PreparedStatement pstmt = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);) {
					int i = 1;
					for (Object obj : para) {
						pstmt.setObject(i++, obj);
					}

					try (ResultSet rs = pstmt.executeQuery();) {
						return rst.proc(rs, -1, -1, -1);
					}
				}
			} else {
				try (PreparedStatement pstmt = connection.prepareStatement(sql);) {
					int i = 1;
					for (Object obj : para) {
						pstmt.setObject(i++, obj);
					}

					try (ResultSet rs = pstmt.executeQuery();) {
						return rst.proc(rs, -1, -1, -1);
					}
				}
			}

		}, new JSONObject().fluentPut("Q", sql).fluentPut("P", para)).cache(cdb, key, timeout).rs();
	}

	public RecordSet<Record> query(final String sql, final Map<String, ? extends Object> para) {
		return query(sql, para, 0);
	}

	public RecordSet<Record> query(final String sql, final Map<String, ? extends Object> para, final int timeout) {
		final List<Object> vals = new ArrayList<>();
		// The cache key downstream is built from the packed SQL and its values, not from the named
		// map.
		return query(packSql(sql, para, vals), vals, timeout);
	}

	/**
	 * Wraps the arguments as a List and never caches.
	 */
	public RecordSet<Record> query(final String sql, final Object... para) {
		return query(sql, Arrays.asList(para));
	}

	// /////////////////////////////////////////////////////////////////////////
	// 插入执行
	// /////////////////////////////////////////////////////////////////////////
	public long insert(final String ddl, final Map<String, ? extends Object> para) {
		final List<Object> vals = new ArrayList<>();
		return insert(packSql(ddl, para, vals), vals);
	}

	/**
	 * Returns through id() the first column of the first generated-key row when a row changed;
	 * otherwise the IResult holds only the update count.
	 */
	public long insert(final String ddl) {
		return execSingle(conn -> {
			try (Statement stmt = conn.createStatement()) {
				int rst = stmt.executeUpdate(ddl, Statement.RETURN_GENERATED_KEYS);
				if (rst > 0) {
					try (ResultSet rs = stmt.getGeneratedKeys()) {
						if (rs.next()) {
							return new IResult(rst, rs.getLong(1));
						}
					}
				}
				return new IResult(rst);
			}

		}, ddl).id();
	}

	public long insert(final String ddl, final List para) {
		return execSingle(conn -> {
			try (PreparedStatement pstmt = conn.prepareStatement(ddl, Statement.RETURN_GENERATED_KEYS)) {
				int i = 1;
				for (Object obj : para) {
					pstmt.setObject(i++, obj);
				}

				int rst = pstmt.executeUpdate();
				if (rst > 0) {
					try (ResultSet rs = pstmt.getGeneratedKeys()) {
						if (rs.next()) {
							return new IResult(rst, rs.getLong(1));
						}
					}
				}
				return new IResult(rst);
			}
		}, new JSONObject().fluentPut("Q", ddl).fluentPut("P", para)).id();
	}

	/**
	 * Same as the List overload but returns the whole IResult instead of its id.
	 */
	public IResult insert(final String ddl, final Object... para) {
		return execSingle(conn -> {
			try (PreparedStatement pstmt = conn.prepareStatement(ddl, Statement.RETURN_GENERATED_KEYS)) {
				int i = 1;
				for (Object obj : para) {
					pstmt.setObject(i++, obj);
				}

				int rst = pstmt.executeUpdate();
				if (rst > 0) {
					try (ResultSet rs = pstmt.getGeneratedKeys()) {
						if (rs.next()) {
							return new IResult(rst, rs.getLong(1));
						}
					}
				}
				return new IResult(rst);
			}
		}, new JSONObject().fluentPut("Q", ddl).fluentPut("P", para));
	}

	// /////////////////////////////////////////////////////////////////////////
	// 重修更新
	// /////////////////////////////////////////////////////////////////////////
	public IResult reUpdate(final String ddl, final Map<String, ? extends Object> para, String... columns) {
		final List<Object> vals = new ArrayList<>();
		final String sql = packSql(ddl, para, vals);
		return execSingle(conn -> {
			try (PreparedStatement pstmt = conn.prepareStatement(sql, columns)) {
				int i = 1;
				for (Object obj : vals) {
					pstmt.setObject(i++, obj);
				}

				int rst = pstmt.executeUpdate();
				if (rst > 0) {
					try (ResultSet rs = pstmt.getGeneratedKeys()) {
						return new IResult(rst, rs);
					}
				}
				return new IResult(rst);
			}
		}, new JSONObject().fluentPut("Q", sql).fluentPut("P", vals));
	}

	public IResult reUpdate(final String ddl, String... columns) {
		return execSingle(conn -> {
			try (Statement stmt = conn.createStatement()) {
				int rst = stmt.executeUpdate(ddl, columns);
				if (rst > 0) {
					try (ResultSet rs = stmt.getGeneratedKeys()) {
						return new IResult(rst, rs);
					}
				}
				return new IResult(rst);
			}
		}, ddl);
	}

	// ////////////////////////////////////////////////////////
	// 执行一条DDL语句(包括更新和插入)
	// ////////////////////////////////////////////////////////
	public IResult execute(final String ddl, final List para) {
		// Runs under auto-commit and returns just the update count.
		return execSingle(conn -> {
			try (PreparedStatement pstmt = conn.prepareStatement(ddl)) {
				int i = 1;
				for (Object obj : para) {
					pstmt.setObject(i++, obj);
				}

				int rst = pstmt.executeUpdate();
				return new IResult(rst);
			}
		}, new JSONObject().fluentPut("Q", ddl).fluentPut("P", para));
	}

	public IResult execute(final String ddl, final Object... para) {
		return execSingle(conn -> {
			try (PreparedStatement pstmt = conn.prepareStatement(ddl)) {
				int i = 1;
				for (Object obj : para) {
					pstmt.setObject(i++, obj);
				}

				int rst = pstmt.executeUpdate();
				return new IResult(rst);
			}
		}, new JSONObject().fluentPut("Q", ddl).fluentPut("P", para));
	}

	public IResult execute(final String ddl, final Map<String, ? extends Object> para) {
		final List<Object> vals = new ArrayList<>();
		return execute(packSql(ddl, para, vals), vals);
	}

	public IResult execute(final String ddl) {
		return execSingle(conn -> {
			try (Statement stmt = conn.createStatement()) {
				int rst = stmt.executeUpdate(ddl);
				return new IResult(rst);
			}
		}, ddl);
	}

	/**
	 * Every statement is added to one batch inside one transaction, so a failure in executeBatch
	 * rolls all of them back.
	 */
	public IResult execute(final String... ddl) {
		return execBatch(connection -> {
			try (Statement stmt = connection.createStatement();) {
				for (String sql : ddl) {
					stmt.addBatch(sql);
				}

				return new IResult(stmt.executeBatch());
			}
		}, ddl);
	}

	public IResult execute(final List<String> ddl) {
		return execBatch(connection -> {
			try (Statement stmt = connection.createStatement();) {
				for (String sql : ddl) {
					stmt.addBatch(sql);
				}

				return new IResult(stmt.executeBatch());
			}
		}, ddl);
	}

	/**
	 * Same path as execSingle: auto-commit on, no explicit commit or rollback.
	 */
	public IResult execQL(Proc proc, final Object obj) {
		return _exec(proc, obj, false);
	}

	public IResult execSingle(Proc proc, final Object obj) {
		return _exec(proc, obj, false);
	}

	public IResult execBatch(Proc proc, final Object obj) {
		return _exec(proc, obj, true);
	}

	/**
	 * Errors never reach the caller as SQLException; the caller gets the IResult built with false,
	 * and the log carries the error code, SQL state and message.
	 */
	public IResult _exec(Proc proc, Object obj, boolean isBatch) {

		long t = System.currentTimeMillis();

		final JSONObject logEntry = new JSONObject();

		IResult result = new IResult(false);
		try (Connection conn = getConnection()) {
			if (isBatch) {
				// 事务处理
				conn.setAutoCommit(false);
				LOG.info("setAutoCommit false");
			} else {
				// Set on every call so that a connection's earlier setting does not carry over.
				conn.setAutoCommit(true);
			}
			try {
				result = proc.exec(conn);
				if (isBatch) {
					conn.commit();
				}
			} catch (SQLException ex) {
				if (isBatch) {
					LOG.info("数据回滚中...");
					// 事务回滚
					conn.rollback();
				}
				logEntry.fluentPut("EC", ex.getErrorCode()).fluentPut("ES", ex.getSQLState()).fluentPut("EM", ex.getLocalizedMessage());
			}

		} catch (SQLException ex) {
			logEntry.fluentPut("EC", ex.getErrorCode()).fluentPut("ECN", "dbcc proc error").fluentPut("ES", ex.getSQLState()).fluentPut("EM",
					ex.getLocalizedMessage());
		} finally {

			// A String array is turned into a list so that String.valueOf logs the statements
			// themselves rather than the array's type and hash.
			if (obj instanceof String[]) {
				obj = Arrays.asList((String[]) obj);
			}

			LOG.info("#SQL{}",
					logEntry.fluentPut("QL", String.valueOf(obj)).fluentPut("_CT", "SQL").fluentPut("RS", result.num()).fluentPut("HS", System.currentTimeMillis() - t));
		}

		return result;
	}

}
