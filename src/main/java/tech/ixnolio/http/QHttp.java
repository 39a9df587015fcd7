/*
 * Sends HTTP GET, POST, PUT and DELETE requests through one shared OkHttp client and returns each
 * outcome as a QResp map, turning network and status failures into result codes instead of
 * exceptions. The many public overloads all funnel into _get, _post, _put or _delete. These build
 * the request in _build_req, which resolves the uri against host, appends encoded query parameters
 * and copies the headers. _exec then times and logs the call, and _exec_ runs it and maps the
 * result to a code. A GET with a positive timeout and a configured cache is first looked up in the
 * cache, and its response is then stored there. Recording to QStatistics starts for every instance
 * once statist has been called.
 */
package tech.ixnolio.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tech.ixnolio.cache.ICache;
import tech.ixnolio.qson.JSONObject;

/**
 * http请求封装
 */
public class QHttp {

    /**
     * Static, so it is shared by every QHttp; once statist sets it, every executed request and
     * every failed call is recorded in QStatistics.
     */
    static boolean istatistics = false;
    /**
     * One client and its connection pool serve all instances. The timeout arguments of the get
     * methods are never applied to it, so OkHttp's default timeouts hold; in _get, timeout only
     * sets the cache lifetime.
     */
    static final OkHttpClient OKHTTP = new OkHttpClient();
    static final MediaType
            TXT_XML_TYPE = MediaType.parse("text/xml;charset=UTF-8"),
            JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");

    private String host;

    public void setHost(String host) {
        if (host != null && !host.startsWith("http://") && !host.startsWith("https://")) {
            throw new RuntimeException("host must be startwith http(s)://");
        }
        this.host = host;
    }

    private ICache cache;

    /**
     * With no cache set, _get skips caching whatever the timeout.
     */
    public void cache(ICache _cache) {
        cache = _cache;
    }

    public ICache cache() {
        return cache;
    }

    /**
     * Every getJSON, getHQStr and getHQXml overload differs only in which of para, header, timeout
     * and force it passes to _get; extra is passed by one overload only, and force defaults to
     * false.
     */
    public JSONObject getJSON(String uri, int timeout) {
        return _get(uri, null, null, null, timeout, false).json();
    }

    public JSONObject getJSON(String uri, int timeout, boolean force) {
        return _get(uri, null, null, null, timeout, force).json();
    }

    public JSONObject getJSON(String uri) {
        return _get(uri, null, null, null, 0, false).json();
    }

    public JSONObject getJSON(String uri, QHeader header) {
        return _get(uri, null, null, header, 0, false).json();
    }

    public JSONObject getJSON(String uri, QParam para) {
        return _get(uri, para, null, null, 0, false).json();
    }

    public JSONObject getJSON(String uri, QParam para, int timeout, boolean force) {
        return _get(uri, para, null, null, timeout, force).json();
    }

    public JSONObject getJSON(String uri, QHeader header, QParam para) {
        return _get(uri, para, null, header, 0, false).json();
    }

    public JSONObject getJSON(String uri, QHeader header, int timeout) {
        return _get(uri, null, null, header, timeout, false).json();
    }

    public JSONObject getJSON(String uri, QParam para, int timeout) {
        return _get(uri, para, null, null, timeout, false).json();
    }

    public JSONObject getJSON(String uri, QParam para, QParam extra, int timeout) {
        return _get(uri, para, extra, null, timeout, false).json();
    }

    public JSONObject getJSON(String uri, QHeader header, QParam para, int timeout) {
        return _get(uri, para, null, header, timeout, false).json();
    }

    /**
     * getHQStr and getHQXml both return the raw body text, because str() and xml() read the same
     * field.
     */
    public String getHQStr(String uri) {
        return _get(uri, null, null, null, 0, false).str();
    }

    public String getHQStr(String uri, QHeader header) {
        return _get(uri, null, null, header, 0, false).str();
    }

    public String getHQStr(String uri, QParam para) {
        return _get(uri, para, null, null, 0, false).str();
    }

    public String getHQStr(String uri, QHeader header, QParam para) {
        return _get(uri, para, null, header, 0, false).str();
    }

    public String getHQStr(String uri, int timeout) {
        return _get(uri, null, null, null, timeout, false).str();
    }

    public String getHQStr(String uri, QHeader header, int timeout) {
        return _get(uri, null, null, header, timeout, false).str();
    }

    public String getHQStr(String uri, QParam para, int timeout) {
        return _get(uri, para, null, null, timeout, false).str();
    }

    public String getHQStr(String uri, QHeader header, QParam para, int timeout) {
        return _get(uri, para, null, header, timeout, false).str();
    }

    public String getHQXml(String uri) {
        return _get(uri, null, null, null, 0, false).xml();
    }

    public String getHQXml(String uri, QHeader header) {
        return _get(uri, null, null, header, 0, false).xml();
    }

    public String getHQXml(String uri, QParam para) {
        return _get(uri, para, null, null, 0, false).xml();
    }

    public String getHQXml(String uri, QHeader header, QParam para) {
        return _get(uri, para, null, header, 0, false).xml();
    }

    public String getHQXml(String uri, int timeout) {
        return _get(uri, null, null, null, timeout, false).xml();
    }

    public String getHQXml(String uri, QHeader header, int timeout) {
        return _get(uri, null, null, header, timeout, false).xml();
    }

    public String getHQXml(String uri, QParam para, int timeout) {
        return _get(uri, para, null, null, timeout, false).xml();
    }

    public String getHQXml(String uri, QHeader header, QParam para, int timeout) {
        return _get(uri, para, null, header, timeout, false).xml();
    }

    /**
     * @param extra 缓存key计算之后才合并进para，不参与缓存key
     * @param timeout 大于0且设置了缓存时，结果按此时长缓存
     * @param force 为true时先删除已有缓存再请求
     */
    public QResp _get(String uri, QParam para, QParam extra, QHeader header, int timeout, boolean force) {
        // Caching applies only when timeout is positive and a cache is set; every other call goes
        // straight to the request at the end.
        if (timeout > 0) {
            final ICache _cache = cache();
            if (_cache != null) {
                // The key uses uri as passed, before host is prefixed, so the same relative uri
                // under a different host maps to the same key. Header is part of the key, so calls
                // that differ only in their headers get separate entries.
                JSONObject px = new JSONObject().fluentPut("__uri__", uri)
                        .fluentPut("__para__", para)
                        .fluentPut("__header__", header);
                final String key = _cache.getKeys(px);
                //如果有缓存，直接返回
                if (force) {
                    // Force removes the entry and then falls through, so the fresh response is
                    // stored again under the same key.
                    _cache.del(key);
                } else {
                    QResp resp = _cache.cacheQResp(key);
                    // A null or empty cached response counts as a miss and leads to a real
                    // request.
                    if (resp != null && !resp.isEmpty()) {
                        return resp;
                    }
                }
                // extra is merged into the caller's para object itself, so the caller sees the
                // extra entries afterwards. With no para, extra is sent alone.
                if (extra != null) {
                    para = para == null ? new QParam() : para;
                    para.putAll(extra);
                }
                QResp resp = _exec(_build_req(uri, para, header).build());
                // cacheQResp skips a response whose body has no "err" of 0, so a failed request is
                // fetched again.
                _cache.cacheQResp(key, resp, timeout);
                return resp;
            }
        }
        // The same merge as in the cached branch, for calls that skip the cache.
        if (extra != null) {
            para = para == null ? new QParam() : para;
            para.putAll(extra);
        }
        return _exec(_build_req(uri, para, header).build());
    }

    public QResp _post(String uri) {
        return _post(uri, null, null, null);
    }

    /**
     * para must be non-null here, and it is sent as a form body, not as a query string.
     */
    public QResp _post(String uri, QParam para) {
        return _post(uri, null, null, para.qbody());
    }

    /**
     * Sends the parameters as a JSON object whose values are all strings.
     */
    public JSONObject postJSON(String uri, QParam para) {
        return _post(uri, null, null, para.qJson()).json();
    }

    public JSONObject postJSON(String uri, QBody para) {
        return _post(uri, null, null, para).json();
    }

    /**
     * Logs the full JSON body at info level before sending it.
     */
    public JSONObject postJSON(String uri, JSONObject para) {
        String str = para.pack().toJSONString();
        log.info("{} post json ::{}", uri, str);
        return _post(uri, null, null, QBody.str(QBody.TEXT_JSON, str)).json();
    }

    public QResp _post(String uri, QBody body) {
        return _post(uri, null, null, body);
    }

    /**
     * para goes into the query string and body into the request body. A null body becomes an empty
     * one, because OkHttp's post() needs a non-null body.
     */
    public QResp _post(String uri, QParam para, QHeader header, QBody body) {
        Request.Builder builder = _build_req(uri, para, header);
        if (body == null) {
            body = QBody.empty();
        }
        builder.post(body.get());
        return _exec(builder.build());
    }

    public QResp _delete(String uri) {
        return _delete(uri, null, null, null);
    }

    public QResp _delete(String uri, QParam para) {
        return _delete(uri, null, null, para.qbody());
    }

    public QResp _delete(String uri, QBody body) {
        return _delete(uri, null, null, body);
    }

    /**
     * The public overloads always pass null for para and header, so a delete carries only its
     * body.
     */
    private QResp _delete(String uri, QParam para, QHeader header, QBody body) {
        Request.Builder builder = _build_req(uri, para, header);
        if (body == null) {
            body = QBody.empty();
        }
        builder.delete(body.get());
        return _exec(builder.build());
    }

    public QResp _put(String uri) {
        return _put(uri, null, null, null);
    }

    public QResp _put(String uri, QParam para) {
        return _put(uri, null, null, para.qbody());
    }

    public QResp _put(String uri, QBody body) {
        return _put(uri, null, null, body);
    }

    /**
     * As with _delete, only this method can attach query parameters or headers to a PUT.
     */
    private QResp _put(String uri, QParam para, QHeader header, QBody body) {
        Request.Builder builder = _build_req(uri, para, header);
        if (body == null) {
            body = QBody.empty();
        }
        builder.put(body.get());
        return _exec(builder.build());
    }

    /**
     * Throws when uri is null, or when it is relative and no host is set; otherwise the url is
     * absolute before the parameters are appended.
     */
    private Request.Builder _build_req(String uri, QParam para, QHeader header) {
        if (uri == null) {
            throw new RuntimeException("uri can't null");
        }
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            if (host == null) {
                throw new RuntimeException("uri can't null");
            }
            uri = host + uri;
        }
        if (para != null) {
            // packUrl adds "?" or "&" as the uri needs, so a uri that already has a query string
            // keeps it.
            uri = para.packUrl(uri);
        }
        final Request.Builder builder = new Request.Builder().url(uri);
        if (header != null) {
            // Null-valued headers are dropped, and header() replaces any earlier value under the
            // same name.
            header.entrySet().forEach(en -> {
                if (en.getValue() == null) {
                    return;
                }
                builder.header(en.getKey(), en.getValue());
            });
        }
        return builder;
    }

    protected final Logger log = LogManager.getLogger(getClass());

    /**
     * The start time is taken before the call, so the logged "HS" in milliseconds covers
     * connection, transfer and reading the body. Each request, including the whole response text,
     * is logged as one JSON line under "#HTTP".
     */
    private QResp _exec(Request _req) {
        final long t = System.currentTimeMillis();
        
        QResp rsp= _exec_(_req, t);
        
        log.info("#HTTP{}", new JSONObject()
                .fluentPut("_CT","QHTTP")
                .fluentPut("method", _req.method())
                .fluentPut("url", _req.url().url())
                .fluentPut("code", rsp.get("__http_code"))
                .fluentPut("rsp", rsp.str())
                .fluentPut("HS", System.currentTimeMillis() - t)
        );
        return rsp;
    }
    
    /**
     * Each call schedules another periodic report on QStatistics, and the flag stays on for all
     * instances.
     */
    public static void statist(long du, TimeUnit unit, QStatistics.Cbk cbk){
        istatistics=true;
        QStatistics.schedule(du, unit, cbk);
    }
    
    /**
     * Maps every outcome to a code. A non-2xx status gives ERR_REQ_ERR with the status and
     * message, a missing body gives ERR_NO_RESP, and a body read gives ERR_REQ_SUCC with its text,
     * length and type. A read failure gives ERR_READ_RESP, and any exception from the call itself
     * gives ERR_NOT_REQ.
     */
    private QResp _exec_(Request _req,final long t) {
        try {
            Response _resp = OKHTTP.newCall(_req).execute();
            if(istatistics){
                // t is the start time, and QStatistics works out the elapsed time itself.
                QStatistics.record(_req.url(), _resp.code(), t);
            }
            if (!_resp.isSuccessful()) {
                // The body is not read here, so it is closed to give the connection back.
                _resp.close();
                return new QResp()
                        .fluentPut(QResp.STR_CODE, QResp.ERR_REQ_ERR)
                        .fluentPut("__http_code", _resp.code())
                        .fluentPut("__http_msg", _resp.message());
            }
            try {
                final ResponseBody body = _resp.body();
                if (body == null) {
                    return new QResp().fluentPut(QResp.STR_CODE, QResp.ERR_NO_RESP);
                }
                // contentLength is -1 when the length is unknown, and a null content type is left
                // out because QResp.fluentPut skips nulls.
                return new QResp()
                        .fluentPut(QResp.STR_CODE, QResp.ERR_REQ_SUCC)
                        .fluentPut("__http_code", _resp.code())
                        .fluentPut(QResp.ORI_STR, body.string())
                        .fluentPut(QResp.ORI_STR_LEN, body.contentLength())
                        .fluentPut(QResp.ORI_STR_TYPE, body.contentType());
            } catch (IOException e) {
                return new QResp().fluentPut(QResp.STR_CODE, QResp.ERR_READ_RESP).fluentPut(QResp.ERR_MSG, e.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(istatistics){
                // 501 is recorded for calls that never got a status, so they land in the c50x
                // bucket.
                QStatistics.record(_req.url(), 501, t);
            }
            return new QResp().fluentPut(QResp.STR_CODE, QResp.ERR_NOT_REQ).fluentPut(QResp.ERR_MSG, ex.getMessage());
        }
    }
}
