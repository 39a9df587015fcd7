/*
 * Carries the outcome of one database call: a packed record set, an affected-row count, a
 * generated id, per-statement batch counts or a plain success flag. A different constructor fills
 * each of these, and short accessors read them back. The ResultSet constructors copy every row
 * into Records as they are built, and cache() can later store that record set under a key.
 */
package tech.ixnolio.bcore.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import tech.ixnolio.bcore.mo.Record;
import tech.ixnolio.bcore.mo.RecordSet;
import tech.ixnolio.cache.ICache;

public class IResult {

	private RecordSet<Record> recordset;

	private int rowStat;
	private long lastId;
	/**
	 * num has no fixed meaning: it holds the batch length, the row count, the generated id or the
	 * number of packed rows, depending on which constructor built the object.
	 */
	private long num;

	private int[] batchStat;

	/**
	 * Stays true unless the boolean constructor sets it.
	 */
	private boolean stat = true;

	public IResult() {

	}

	public IResult(final boolean rs) {
		this.stat = rs;
	}

	public IResult(final RecordSet<Record> rs) {
		this.recordset = rs;
	}

	IResult(final int[] batchStat) {
		this.batchStat = batchStat;
		this.num = batchStat.length;
	}

	IResult(final int rowStat) {
		this.rowStat = rowStat;
		this.num = rowStat;
	}

	/**
	 * num takes the id, not the row count.
	 */
	IResult(final int rowStat, final long lastId) {
		this.rowStat = rowStat;
		this.lastId = lastId;
		this.num = lastId;
	}

	/**
	 * Here num counts the packed rows and is not set from rowStat.
	 */
	IResult(final int rowStat, final ResultSet rs) throws SQLException {
		this.rowStat = rowStat;
		this.recordset = new RecordSet<>();
		pack(rs, this.recordset);
	}

	IResult(final ResultSet rs) throws SQLException {
		this.recordset = new RecordSet<>();
		pack(rs, this.recordset);
	}

	IResult(final ResultSet rs, final long total, final int pageSize, final int currentPage) throws SQLException {
		this.recordset = new RecordSet<>(total, currentPage, pageSize);
		pack(rs, this.recordset);
	}

	/**
	 * Puts each row into a new Record keyed by column label, using JDBC's 1-based column indexes.
	 * Each row adds one to num, so a three-row result leaves num at 3.
	 */
	private RecordSet pack(final ResultSet rs, final RecordSet<Record> records) throws SQLException {
		final ResultSetMetaData rsmd = rs.getMetaData();
		final int nColumn = rsmd.getColumnCount();
		while (rs.next()) {
			final Record record = new Record();
			for (int i = 0; i < nColumn; i++) {
				final String strField = rsmd.getColumnLabel(i + 1);
				record.put(strField, rs.getObject(i + 1));
			}
			records.add(record);
			num++;
		}
		return records;
	}

	public long num() {
		return this.num;
	}

	public RecordSet<Record> rs() {
		return this.recordset;
	}

	public int stat() {
		return this.rowStat;
	}

	public long id() {
		return this.lastId;
	}

	public int[] btat() {
		return this.batchStat;
	}

	public boolean execStat() {
		return this.stat;

	}

	/**
	 * Stores the record set only when cache and key are non-null and timeout is at least 1.
	 * Otherwise it does nothing, and in both cases it returns this for chaining.
	 */
	IResult cache(final ICache cache, final String key, final int timeout) {
		if (timeout < 1 || cache == null || key == null) {
			return this;
		}
		cache.cacheRecordSet(key, this.recordset, timeout);
		return this;
	}

}
