/*
 * A database row stored as a JSONObject. Lookups upper-case the key by default, and PGobject
 * values are stored as their string value.
 */
package tech.ixnolio.bcore.mo;

import java.sql.Timestamp;
import java.util.Map;

import org.postgresql.util.PGobject;

import tech.ixnolio.qson.JSONObject;
import tech.ixnolio.util.TL;

/**
 * <font color="#e35555">是ORM的应用，继承自JSONObject。<br>
 * get(key)默认按大写key取值。<br>
 * 数据库的PGobject类型字段，存入其字符串值。<br>
 * 数据库Timestamp类型，可以直接转换为格式化后的字符串。</font>
 *
 */
public class Record extends JSONObject {

	public Record() {

	}

	public Record(final int initSize) {
		super(initSize);
	}

	public Record(final Map inst) {
		super(inst);
	}

	public Object get(final String key) {
		return get(key, true);
	}

	/**
	 * With tx true, get("id") looks up "ID". Pass false to use the key exactly as written; a null
	 * key gives null.
	 */
	public Object get(final String key, final boolean tx) {
		if (key == null) {
			return null;
		}
		if (tx) {
			return super.get(key.toUpperCase());
		}
		return super.get(key);
	}

	/**
	 * 推荐使用此方法插入到Record里
	 */
	@Override
	public Record put(final String key, final Object value) {
		// Stores a PGobject's getValue() string in place of the object; fluentPut below does the
		// same.
		if (value instanceof PGobject) {
			super.put(key, ((PGobject) value).getValue());
		} else {
			super.put(key, value);
		}
		return this;
	}

	@Override
	public Record fluentPut(final String key, final Object value) {
		if (value instanceof PGobject) {
			super.fluentPut(key, ((PGobject) value).getValue());
		} else {
			super.fluentPut(key, value);
		}
		return this;
	}

	/**
	 * Casts the stored value to Timestamp, so a value of any other type throws ClassCastException.
	 * The one-argument form uses the yyyy-MM-dd pattern.
	 */
	public String getTimestampStr(final String key, final String pattern) {
		final Timestamp obj = (Timestamp) get(key);
		return TL.format(obj, pattern);
	}

	public String getTimestampStr(final String key) {
		return getTimestampStr(key, "yyyy-MM-dd");
	}
}
