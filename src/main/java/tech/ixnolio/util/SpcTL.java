package tech.ixnolio.util;

import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

public class SpcTL {
	/**
	 * 生成树状结构
	 *
	 * @param data
	 *            原数据
	 * @param pid
	 *            父id字段名称
	 * @param nid
	 *            节点id字段名称
	 * @param val
	 *            节点id
	 * @param nodeName
	 *            子节点要保存的字段名称
	 * @return 树
	 */
	public static JSONArray tree(final JSONArray data, final String pid, final String nid, final String val,
			final String nodeName) {
		// Each call scans all of data, so building the tree takes about n² steps.
		JSONArray nodes = new JSONArray();
		for (int i = 0, j = data.size(); i < j; i++) {
			JSONObject obj = data.getJSONObject(i);
			// Parent ids are compared as strings, and rows without pid are skipped. Rows with pid
			// "0" and id "1", and with pid "1" and id "2", give the first row with the second
			// nested under nodeName.
			if (obj.containsKey(pid) && !obj.containsKey("__flx__") && val.equals(obj.getString(pid))) {
				// The flag is written into the input rows so each row is placed once, which also
				// stops loops on cyclic ids. A second call on the same data returns an empty
				// array.
				obj.fluentPut("__flx__", true);
				JSONArray children = tree(data, pid, nid, obj.getString(nid), nodeName);
				// The copy keeps the __flx__ flag, since it was set before copying.
				obj = JSON.parseObject(obj.toJSONString()).fluentPut(nodeName, children);
				nodes.fluentAdd(obj);
			}
		}
		return nodes;
	}

	/**
	 * 创建一个新的 {@link JSONArray} 连接 masterRows与slaveRows, <b>注意:在调试时,可能会存在连接不上的问题,
	 * 出现此种情况,需要注意一下JASON.toString()
	 * 后的内容是否要统一,由于JSON工具解析数组时可能会自动强制转型,例如如果是String[] 可能会变成[] 这样则无法匹配</b>
	 *
	 * @param cacheKey
	 *            master对象保存明细列表的字段名称
	 * @param masterRows
	 *            数据源1 主表
	 * @param mstKey
	 *            数据源1 连接键
	 * @param slaveRows
	 *            数据源2 从表
	 * @param slvKey
	 *            数据源2 连接键
	 * @return 生成的新的 {@link JSONArray}
	 */
	public static JSONArray join(String cacheKey, JSONArray masterRows, String mstKey, JSONArray slaveRows,
			String slvKey) {
		return join(cacheKey, masterRows, mstKey, slaveRows, slvKey, null);
	}

	/**
	 * 创建一个新的 {@link JSONArray} 连接 masterRows与slaveRows, <b>注意:在调试时,可能会存在连接不上的问题,
	 * 出现此种情况,需要注意一下JASON.toString()
	 * 后的内容是否要统一,由于JSON工具解析数组时可能会自动强制转型,例如如果是String[] 可能会变成[] 这样则无法匹配</b>
	 *
	 * @param cacheKey
	 *            master对象保存明细列表的字段名称
	 * @param masterRows
	 *            数据源1 主表
	 * @param mstKey
	 *            数据源1 连接键
	 * @param slaveRows
	 *            数据源2 从表
	 * @param slvKey
	 *            数据源2 连接键
	 * @param delimiter
	 *            从表连接键分割星符（可为空）
	 * @return 生成的新的 {@link JSONArray}
	 */
	public static JSONArray join(String cacheKey, JSONArray masterRows, String mstKey, JSONArray slaveRows,
			String slvKey, String delimiter) {
		// The inputs are not changed. Masters and matching slaves are copied, and every master
		// appears in the result once.
		JSONArray result = new JSONArray();
		for (int i = 0, j = masterRows.size(); i < j; i++) {
			JSONArray cacheList = new JSONArray();
			JSONObject master = masterRows.getJSONObject(i);
			master = JSON.parseObject(master.toJSONString());
			// Every master gets a list even with no match. A null join key leaves it empty.
			master.fluentPut(cacheKey, cacheList);
			result.add(master);
			String masterVal = master.getString(mstKey);
			if (masterVal != null) {
				if (TL.isEmpty(delimiter)) {
					for (int x = 0, y = slaveRows.size(); x < y; x++) {
						JSONObject slave = slaveRows.getJSONObject(x);
						// Keys are compared as strings. A slave matching several masters is copied
						// into each.
						if (masterVal.equals(slave.getString(slvKey))) {
							cacheList.add(JSON.parseObject(slave.toJSONString()));
						}
					}
				} else {

					for (int x = 0, y = slaveRows.size(); x < y; x++) {
						JSONObject slave = slaveRows.getJSONObject(x);
						String slaveVal = slave.getString(slvKey);
						if (TL.isEmpty(slaveVal)) {
							continue;
						}
						// String.split takes a regex, so "|" or "." must be escaped. With "," a
						// slave value "1,2" joins masters 1 and 2.
						final String[] vals = slaveVal.split(delimiter);
						for (int m = 0, n = vals.length; m < n; m++) {
							// A value listed twice adds the slave twice.
							if (masterVal.equals(vals[m])) {
								cacheList.add(JSON.parseObject(slave.toJSONString()));
							}
						}
					}
				}
			}
		}
		return result;
	}
}
