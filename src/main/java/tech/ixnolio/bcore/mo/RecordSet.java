/*
 * Holds query rows as a JSON array, together with paging numbers and a one-based row cursor
 * modelled on a JDBC ResultSet. The cursor methods move cr between 0 (before first) and size()+1
 * (after last). getRecord reads the row at cr, and the typed getters read one column from that
 * row, so callers usually loop on next() before reading. Paged sets also derive their page count
 * and neighbouring page numbers. The to* methods render the rows as JSON text, and toCacheStr and
 * init form a round trip through a cache string.
 */
package tech.ixnolio.bcore.mo;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ListIterator;

import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;
import tech.ixnolio.qson.serializer.SerializerFeature;

/**
 * 
 * <font color="#e35555">继承自JSONArray是ORM的一种应用</font>
 *
 * @param <T>
 */
public class RecordSet<T> extends JSONArray<T> {

	/**
	 * Paging numbers: tp is total pages, cp the current page, ps the page size and tt the total
	 * record count. All four are -1 for a set built without paging.
	 */
	public final int tp;
	public final int cp;
	public final int ps;
	public final long tt;

	/**
	 * Cursor position: 0 is before the first row, 1 to size() are rows, and size()+1 is after the
	 * last row.
	 */
	private int cr = 0;
	
	public RecordSet() {
		this.tp = -1;
		this.cp = -1;
		this.ps = -1;
		this.tt = -1L;
	}

	public RecordSet(final int initSize) {
		super(initSize);
		this.tp = -1;
		this.cp = -1;
		this.ps = -1;
		this.tt = -1L;
	}

	public RecordSet(final long total, final int page, final int size) {
		super(size);
		this.tt = total;
		this.cp = page;
		this.ps = size;
		// Rounds up: tt=45 and ps=10 give 45/10=4 with remainder 5, so tp is 5. A ps of 0 makes
		// the modulo throw ArithmeticException.
		this.tp = (int) ((this.tt % this.ps) == 0 ? this.tt / this.ps : (this.tt / this.ps) + 1);
	}
	
	public int getRow() {
		return this.cr;
	}

	@SuppressWarnings("unchecked")
	public static RecordSet<Record> init(final String data) {
		if (data == null) {
			return null;
		}
		final JSONObject obj = JSON.parseObject(data);
		final RecordSet<Record> rset = obj.getInteger("ps") < 0 ? new RecordSet<>()
				: new RecordSet<>(obj.getLong("tt"), obj.getInteger("cp"), obj.getInteger("ps"));
		obj.getJSONArray("data").forEach(t -> rset.add(new Record((JSONObject) t)));
		return rset;
	}

	/**
	 * Writes tt, cp, ps and the rows, but not tp or the cursor. init derives tp again, and the
	 * rebuilt set starts at row 0.
	 */
	public String toCacheStr() {
		return new JSONObject().fluentPut("tt", this.tt).fluentPut("cp", this.cp).fluentPut("ps", this.ps)
				.fluentPut("data", this).toJSONString();

	}

	@Override
	public String toString() {
		final ListIterator e = listIterator();
		if (e == null) {
			return "[]";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		while (e.hasNext()) {
			sb.append(e.next()).append(',');
		}
		// The trailing comma becomes ']', so two rows give "[a,b]". With no rows the builder holds
		// only "[", and appending gives "[]".
		if (sb.length() > 2) {
			sb.replace(sb.length() - 1, sb.length(), "]");
		} else {
			sb.append(']');
		}
		return sb.toString();
	}

	public String toComboxString(final String px) {
		final ListIterator e = listIterator();
		if (e == null) {
			return "[]";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		while (e.hasNext()) {
			sb.append(e.next()).append(',');
		}
		// "FST" puts the selected flag after the first '{'. "LST" puts it before the last record's
		// closing brace, which sits just before the trailing comma. Both rely on every element
		// printing as a JSON object. An empty set has no record to mark.
		if ("FST".equals(px) && !isEmpty()) {
			sb.replace(1, 2, "{\"selected\":true,");
		} else if ("LST".equals(px) && !isEmpty()) {
			sb.replace(sb.length() - 2, sb.length() - 1, ",\"selected\":true}");
		}
		if (sb.length() > 2) {
			sb.replace(sb.length() - 1, sb.length(), "]");
		} else {
			sb.append(']');
		}
		return sb.toString();
	}

	public String toJson() {
		final ListIterator e = listIterator();
		if (e == null) {
			return "{\"total\":0,\"rows\":[]}";
		}
		final StringBuilder sb = new StringBuilder();
		// A tt of 0, or the -1 of an unpaged set, falls back to the row count.
		sb.append("{\"total\":").append(this.tt < 1 ? size() : this.tt).append(",\"rows\":[");
		while (e.hasNext()) {
			sb.append(e.next()).append(',');
		}
		if (size() > 0) {
			sb.replace(sb.length() - 1, sb.length(), "]}");
		} else {
			sb.append("]}");
		}
		return sb.toString();
	}

	public String toTable() {
		final ListIterator e = listIterator();
		if (e == null) {
			return "{\"count\":0,\"data\":[]}";
		}
		final StringBuilder sb = new StringBuilder();
		// Serializes each row with date formatting and without circular-reference markers. count
		// follows the same tt-or-size rule as toJson, and code is fixed at 0.
		sb.append("{\"code\":0,\"count\":").append(this.tt < 1 ? size() : this.tt).append(",\"data\":[");
		while (e.hasNext()) {
			sb.append(JSON.toJSONString(e.next(), SerializerFeature.WriteDateUseDateFormat,
					SerializerFeature.DisableCircularReferenceDetect)).append(',');
		}
		if (size() > 0) {
			sb.replace(sb.length() - 1, sb.length(), "]}");
		} else {
			sb.append("]}");
		}
		return sb.toString();
	}

	/**
	 * Takes a 1-based row number. An out-of-range index or an element that is not a Record prints
	 * the stack trace and returns null.
	 */
	public Record getRecord(final int i) {
		try {
			return (Record) this.get(i - 1);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Record getRecord() {
		// From before-first this moves to row 1, and returns null only when the set is empty;
		// after-last also gives null.
		if (isBeforeFirst() && !first()) {
			return null;
		}
		if (isAfterLast()) {
			return null;
		}
		return getRecord(this.cr);
	}

	/**
	 * Accepts 0 through size()+1. With 3 rows, 0 to 4 succeed, while 5 returns false and leaves cr
	 * unchanged.
	 */
	public boolean absolute(final int row) {
		if ((0 <= row) && (row <= size() + 1)) {
			this.cr = row;
			return true;
		} else {
			return false;
		}
	}

	public void beforeFirst() {
		this.cr = 0;
	}

	/**
	 * Puts cr at size()+1, the same position isAfterLast tests.
	 */
	public void afterLast() {
		this.cr = size() + 1;
	}

	public boolean first() {
		if (isEmpty()) {
			return false;
		}
		this.cr = 1;
		return true;
	}

	public boolean last() {
		if (isEmpty()) {
			return false;
		}
		this.cr = size();
		return true;
	}

	public boolean isBeforeFirst() {
		return this.cr == 0;
	}

	public boolean isAfterLast() {
		return this.cr == size() + 1;
	}

	public boolean isFirst() {
		if (isEmpty()) {
			return false;
		}
		return this.cr == 1;
	}

	public boolean isLast() {
		if (isEmpty()) {
			return false;
		}
		return this.cr == size();
	}

	/**
	 * An empty set counts as both first and last page. A non-empty unpaged set has cp and tp both
	 * -1, so it reports isLastPage true and isFirstPage false.
	 */
	public boolean isFirstPage() {
		if (isEmpty()) {
			return true;
		}
		return this.cp == 1;
	}

	public boolean isLastPage() {
		if (isEmpty()) {
			return true;
		}
		return this.cp == this.tp;
	}

	/**
	 * Steps back one row and reports whether the cursor still sits on a row. From row 1 it lands
	 * on 0 and returns false; at 0 it stays put.
	 */
	public boolean previous() {
		if (this.cr < 1) {
			return false;
		}
		this.cr--;
		return this.cr >= 1;
	}

	/**
	 * With 2 rows, calls starting from 0 return true, true, then false at cr 3 (after last).
	 * Further calls leave cr at 3.
	 */
	public boolean next() {
		if (this.cr > size()) {
			return false;
		}
		this.cr++;
		return this.cr <= size();
	}

	/**
	 * With no current row getString returns "", and parseDouble then throws NumberFormatException.
	 */
	public double getNumber(final String key) {
		return Double.parseDouble(getString(key));
	}

	/**
	 * Returns "" rather than null when no row is current. The getters below dereference
	 * getRecord() directly, so they need a current row.
	 */
	public String getString(final String key) {
		final Record r = getRecord();
		if (r == null) {
			return "";
		}
		return r.getString(key);
	}

	public Timestamp getTimestamp(final String key) {
		return getRecord().getTimestamp(key);
	}

	public Date getDate(final String key) {
		return getRecord().getSqlDate(key);
	}

	public String getDateStr(final String key) {
		return getRecord().getTimestampStr(key);
	}

	public BigDecimal getBigDecimal(final String key) {
		return getRecord().getBigDecimal(key);
	}

	public long getLong(final String key) {
		return getRecord().getLong(key);
	}

	public int getInt(final String key) {
		return getRecord().getInteger(key);
	}

	public short getShort(final String key) {
		return getRecord().getShort(key);
	}

	public double getDouble(final String key) {
		return getRecord().getDouble(key);
	}

	public float getFloat(final String key) {
		return getRecord().getFloat(key);
	}

	public boolean getBoolean(final String key) {
		return getRecord().getBoolean(key);
	}

	public byte getByte(final String key) {
		return getRecord().getByte(key);
	}

	public byte[] getBytes(final String key) {
		return getRecord().getBytes(key);
	}

	public Object getObject(final String key) {
		return getRecord().get(key);
	}

	/**
	 * Returns up to size pages on each side of cp, clipped to 1 and tp. With cp=5, tp=10 and
	 * size=2, left and right are 2 and begin is 3, giving [3,4,5,6,7]. With cp=1 and tp=3 the
	 * result is [1,2,3]. An unpaged set gives a negative length, and the caught exception yields
	 * null.
	 */
	public int[] getNeighbouringPage(final int size) {
		try {
			final int left = (this.cp - 1) > size ? size : this.cp - 1;
			final int right = (this.tp - this.cp) > size ? size : this.tp - this.cp;
			final int begin = this.cp - left;
			final int[] num = new int[left + 1 + right];
			for (int i = 0; i < num.length; i++) {
				num[i] = begin + i;
			}
			return num;
		} catch (final Exception e) {

		}
		return null;
	}

	public int getCommonPageSize() {
		return this.ps;
	}

	public int getCurrentPage() {
		return this.cp;
	}

	public int getCurrentRecordRow() {
		return this.cr;
	}

	/**
	 * Sets the cursor without the range check that absolute applies.
	 */
	public void setCurrentRecordRow(final int currentRecordRow) {
		this.cr = currentRecordRow;
	}

	public int getTotalPage() {
		return this.tp;
	}

	public long getTotalRecodeCount() {
		return this.tt;
	}

}
