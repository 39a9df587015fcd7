package tech.ixnolio.bcore.sdb;

import java.util.List;

import tech.ixnolio.bcore.mo.RecordSet;
import tech.ixnolio.eql.Hint;
import tech.ixnolio.eql.Matcher;
import tech.ixnolio.eql.Modifier;
import tech.ixnolio.eql.OrderBy;
import tech.ixnolio.eql.Selector;
import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

/**
 * T is the argument type given to the single-argument sdb handler, and X the one given to the
 * dataSet/from overload.
 */
public interface ISdb<T, X> {
    /**
     * 数据库聚合操作
     *
     * @param dataSet  数据集
     * @param from     from
     * @param pipeline pipeline
     * @return 数据
     */
    JSONArray aggregate(String dataSet, String from, List<JSONObject> pipeline);

    /**
     * 原生SQL--执行
     *
     * @param sql sql语句
     * @return 数据
     */
    JSONArray execSql(String sql);

    /**
     * 结构化查询--单条数据
     *
     * @param dataSet 数据集
     * @param from    from
     * @param where   where
     * @param select  select
     * @param order   order
     * @param hint    hint
     * @return 数据
     */
    JSONObject loadOne(String dataSet, String from, JSONObject where, JSONObject select, JSONObject order,
                       JSONObject hint);

    /**
     * Typed-builder form of the JSONObject loadOne, without a hint.
     */
    JSONObject loadOne(String dataSet, String from, Matcher matcher, Selector selector, OrderBy orderBy);

    /**
     * Shortest loadOne: only a Matcher, so no field selection and no ordering are passed.
     */
    JSONObject loadOne(String dataSet, String from, Matcher matcher);

    /**
     * Full typed form, matching the JSONObject overload field for field: where, select, order,
     * hint.
     */
    JSONObject loadOne(String dataSet, String from, Matcher matcher, Selector selector, OrderBy orderBy,
                       Hint hint);

    /**
     * 元数据添加
     *
     * @param dataSet 数据集
     * @param from    from
     * @param recs    recs
     * @return true添加成功, false添加失败
     */
    boolean metaAdd(String dataSet, String from, List<JSONObject> recs);

    /**
     * 元数据添加
     *
     * @param dataSet 数据集
     * @param from    from
     * @param rec     rec
     * @return true添加成功, false添加失败
     */
    boolean metaAdd(String dataSet, String from, JSONObject rec);

    /**
     * 获取数据数量
     *
     * @param dataSet 数据集
     * @param from    from
     * @param where   where
     * @return 数量
     */
    long metaCount(String dataSet, String from, JSONObject where);

    /**
     * Matcher form of the count; the JSONObject overload takes a raw where document.
     */
    long metaCount(String dataSet, String from, Matcher matcher);

    /**
     * 元数据删除
     *
     * @param dataSet 数据集
     * @param from    from
     * @param where   筛选
     * @return true删除成功, false删除失败
     */
    boolean metaDel(String dataSet, String from, JSONObject where);

    /**
     * Matcher form of metaDel; the other overload takes a raw where document.
     */
    boolean metaDel(String dataSet, String from, Matcher matcher);

    /**
     * 获取元数据
     */
    JSONArray metaInfo(String dataSet, String from, Matcher matcher, long offset, long limit);

    /**
     * Adds a Selector to the matcher-only overload; offset and limit are long here, but int in
     * query.
     */
    JSONArray metaInfo(String dataSet, String from, Matcher matcher, Selector selector, long offset, long limit);

    /**
     * Adds ordering; each metaInfo overload adds one argument to the shorter one.
     */
    JSONArray metaInfo(String dataSet, String from, Matcher matcher, Selector selector, OrderBy orderBy,
                       long offset, long limit);

    /**
     * Widest typed metaInfo, mirroring the JSONObject overload below.
     */
    JSONArray metaInfo(String dataSet, String from, Matcher matcher, Selector selector, OrderBy orderBy,
                       Hint hint, long offset, long limit);

    /**
     * Raw-document form; offset and limit are long, unlike the int paging of query.
     */
    JSONArray metaInfo(String dataSet, String from, JSONObject where, JSONObject select, JSONObject order,
                       JSONObject hint, long offset, long limit);

    /**
     * 元数据修改
     *
     * @param dataSet 数据集
     * @param from    from
     * @param where   筛选
     * @param set     新数据
     * @return true修改成功, false修改失败
     */
    boolean metaUpdate(String dataSet, String from, JSONObject where, JSONObject set);

    /**
     * Typed form of metaUpdate: a Matcher picks the rows and a Modifier holds the new values.
     */
    boolean metaUpdate(String dataSet, String from, Matcher matcher, Modifier modifier);

    /**
     * 元数据修改, 不存在则添加
     *
     * @param dataSet  数据集
     * @param from     from
     * @param matcher  筛选
     * @param modifier 新数据
     * @return true修改成功, false修改失败
     */
    boolean metaUpsert(String dataSet, String from, Matcher matcher, Modifier modifier);

    /**
     * Raw-document form of metaUpsert, with where and set in place of Matcher and Modifier.
     */
    boolean metaUpsert(String dataSet, String from, JSONObject where, JSONObject set);

    /**
     * 原生SQL--查询
     *
     * @param sql    sql语句
     * @param offset 偏移量
     * @param limit  返回数据数量
     * @return 数据
     */
    RecordSet query(String sql, int offset, int limit);

    /**
     * 结构化查询--多条数据
     */
    RecordSet query(String dataSet, String from, JSONObject where, JSONObject select, JSONObject order,
                    JSONObject hint, int offset, int limit);

    /**
     * Structured query with ordering but no hint; paging is int, not long as in metaInfo.
     */
    RecordSet query(String dataSet, String from, Matcher matcher, Selector selector, OrderBy orderBy,
                    int offset, int limit);

    /**
     * As above without ordering.
     */
    RecordSet query(String dataSet, String from, Matcher matcher, Selector selector, int offset, int limit);

    /**
     * Matcher-only query with int paging.
     */
    RecordSet query(String dataSet, String from, Matcher matcher, int offset, int limit);

    /**
     * Widest typed query, matching the JSONObject overload.
     */
    RecordSet query(String dataSet, String from, Matcher matcher, Selector selector, OrderBy orderBy,
                    Hint hint, int offset, int limit);

    /**
     * 元事务操作
     *
     * @param handler 多个元操作
     * @return 回调结果
     */
    JSONObject sdb(IEx<Object, T> handler);

    /**
     * 事务操作
     *
     * @param dataSet 数据集
     * @param from    from
     * @param handler 多个元操作
     * @return 回调结果
     */
    JSONObject sdb(String dataSet, String from, IEx<Object, X> handler);
}
