/*
 * An ISql bound directly to a DataSource, with an optional cache that getICache exposes; init
 * returns null when the source is null.
 */
package tech.ixnolio.bcore.db;

import javax.sql.DataSource;

import tech.ixnolio.cache.ICache;

public class MSql extends ISql {

	private ICache cache;

	public MSql(final DataSource datasource) {
		super(datasource);
	}

	public static MSql init(final DataSource dRead) {
		if (dRead == null) {
			LOG.warn("DataSource is null, can't init MSql");
			return null;
		}
		return new MSql(dRead);
	}

	@Override
	public ICache getICache() {
		return this.cache;
	}

	public void setCache(final ICache cache) {
		this.cache = cache;
	}

}
