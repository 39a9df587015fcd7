/*
 * Builds one BDateSource per configuration name on first use and caches it, so later lookups of
 * the same name share it. getDataSource creates a missing entry through initBDataSource and
 * registers it atomically. conn puts a default name in place of an empty one and turns a null data
 * source into an SQLException. close shuts every cached source and empties the map, so later
 * lookups build new ones.
 */
package tech.ixnolio.bcore.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tech.ixnolio.bcore.source.WebSource;
import tech.ixnolio.util.TL;

/**
 * Maps configuration names to data sources. Each source is kept in SOURCES until close().
 */
public class Conn {

	private static final Logger LOG = LogManager.getLogger(Conn.class);
	private static final Map<String, BDateSource> SOURCES = new ConcurrentHashMap<>();

	/**
	 * Returns null only when building the source throws NamingException; an empty name makes
	 * initBDataSource throw a RuntimeException instead.
	 */
	public static DataSource getDataSource(final String dbl) {
		BDateSource source = SOURCES.get(dbl);
		if (source == null) {
			try {
				source = initBDataSource(dbl);
				// Two threads may build the same name at once: the first stored wins and the other is closed.
				final BDateSource first = SOURCES.putIfAbsent(dbl, source);
				if (first != null) {
					source.close();
					source = first;
				}
			} catch (final NamingException ex) {
				LOG.warn("获取数据源异常", ex);
				return null;
			}
		}
		return source.getDataSource();

	}

	private static BDateSource initBDataSource(final String dbl) throws NamingException {
		if ((dbl == null) || dbl.isEmpty()) {
			throw new RuntimeException("无效的数据库配置");
		}
		// A name starting with "java:" goes to WebSource. Any other name goes to HikariSource,
		// which is loaded by reflection, so this class has no compile-time dependency on it.
		if (dbl.startsWith("java:")) {
			return new WebSource(dbl);
		} else {
			try {
				// A missing class or a failing constructor is logged and rethrown as a
				// RuntimeException, so a bad name fails the caller instead of being cached.
				final Class<?> hikariSourceClass = Class.forName("tech.ixnolio.bcore.source.HikariSource");
				final Constructor<?> ctor = hikariSourceClass.getConstructor(String.class);
				return (BDateSource) ctor.newInstance(dbl);

			} catch (final ClassNotFoundException e) {
				LOG.warn("未找到bcore-dbs-hikari.jar包，请在项目中增加bcore-dbs-hikari包。");
				throw new RuntimeException("未找到bcore-dbs-hikari.jar包，请在项目中增加bcore-dbs-hikari包。");
			} catch (final IllegalAccessException | IllegalArgumentException
					| InstantiationException | NoSuchMethodException | SecurityException
					| InvocationTargetException e) {
				LOG.warn("加载HikariSource类异常。", e);
				throw new RuntimeException("加载HikariSource类异常。", e);
			}
		}
	}

	/**
	 * Closes each cached source on a parallel stream before clearing the map, so the next
	 * getDataSource for a name builds a fresh source.
	 */
	public static void close() {
		SOURCES.entrySet().parallelStream().forEach((t) -> {
			t.getValue().close();
		});
		SOURCES.clear();
	}

	public static Connection conn(String dbl) throws SQLException {
		// When TL.isEmpty accepts the name, "-" is used instead. It does not start with "java:",
		// so it is resolved through HikariSource.
		if (TL.isEmpty(dbl)) {
			dbl = "-";
		}
		final DataSource source = getDataSource(dbl);
		if (source == null) {
			throw new SQLException("获取数据源异常");
		}
		return source.getConnection();
	}

}
