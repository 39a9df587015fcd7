/*
 * Client commands built on Cache. Each command is a Cmmd plus string arguments sent through
 * getLink().request, and the reply is read with the Response accessor that matches the command.
 * The constructor stores one QdbLink in the inherited link field, and QdbPool overrides getLink to
 * lend pooled links instead. The scan helpers send bounds flagged by hasEmpty as "" and send the
 * limit as a decimal string.
 */
package tech.ixnolio.cache.qdb;

import java.util.List;

import tech.ixnolio.cache.Cache;
import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Response;
import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.qson.JSONObject;

public class QDB extends Cache {

    public QDB(String host, int port) {
        // A timeout of 0 lets Link fall back to 5000 ms.
        this(host, port, 0);
    }

    public QDB(String host, int port, int timeout_ms) {
        this.link = new QdbLink(host, port, timeout_ms);
    }

    public boolean zPut(String name, String key, Double score) {
        // A null score returns false without sending anything.
        if (score == null) {
            return false;
        }
        // The score goes out in Double.toString form, e.g. 1.5 becomes "1.5". isOk is false only
        // for an empty reply, client_error or not_found.
        return this.getLink().request(Cmmd.ZSET, name, key, score.toString()).isOk();
    }

    @Override
    public boolean setx(String key, String val, int ttl) {
        // boolVal is true when the reply is ok and the command declares a BOOLEAN result; the
        // payload itself is not read.
        return this.getLink().request(Cmmd.SETX, key, val, String.format("%d", ttl)).boolVal();
    }

    public JSONObject sScanAsc(String key_start, String key_end, int limit) throws Exception {
        return _scan(Cmmd.SCAN, null, null, key_start, key_end, limit);
    }

    public JSONObject hScanAsc(String name, String key_start, String key_end, int limit) {
        return _scan(Cmmd.HSCAN, name, null, key_start, key_end, limit);
    }

    public JSONObject zScanAsc(String name, String key, Double score_start, Double score_end, int limit) {
        // Missing scores are passed as null, and _scan then sends them as "".
        return _scan(Cmmd.ZSCAN, name, key, score_start == null ? null : score_start.toString(), score_end == null ? null : score_end.toString(), limit);
    }

    public JSONObject zScanDesc(String name, String key, Double score_start, Double score_end, int limit) {
        return _scan(Cmmd.ZRSCAN, name, key, score_start == null ? null : score_start.toString(), score_end == null ? null : score_end.toString(), limit);
    }

    public List<String> qList(String key_start, String key_end, int limit) {
        return _scan2(Cmmd.QLIST, key_start, key_end, limit);
    }

    /**
     * The argument order depends on which values are present: start, end, limit; or name, start,
     * end, limit; or name, key, start, end, limit. For example, zScanAsc("z", "", 1.0, null, 10)
     * sends z, "", "1.0", "", "10".
     */
    private JSONObject _scan(Cmmd cmd, String name, String key, String key_start, String key_end, int limit) {
        if (hasEmpty(key_start)) {
            key_start = "";
        }
        if (hasEmpty(key_end)) {
            key_end = "";
        }
        Response resp;
        if (name == null) {
            resp = this.getLink().request(cmd, key_start, key_end, Integer.toString(limit));
        } else if (key == null) {
            resp = this.getLink().request(cmd, name, key_start, key_end, Integer.toString(limit));
        } else {
            resp = this.getLink().request(cmd, name, key, key_start, key_end, Integer.toString(limit));
        }
        // Null when the reply is not ok or the command does not declare a JSON result.
        return resp.rust();
    }

    private List<String> _scan2(Cmmd cmd, String key_start, String key_end, int limit) {
        if (hasEmpty(key_start)) {
            key_start = "";
        }
        if (hasEmpty(key_end)) {
            key_end = "";
        }
        Response resp = this.getLink().request(cmd, key_start, key_end, Integer.toString(limit));
        return resp.lstVal();
    }

    @Override
    public JSONObject hMutiGet(String name, String... keys) {
        // The argument list comes from cvArray2Lst; the reply's alternating key and value blocks
        // become the JSONObject.
        return this.getLink().request(Cmmd.MULTI_HGET, this.cvArray2Lst(name, keys)).rust();
    }

    @Override
    public List hKeys(String name) {
        // Sends empty start and end bounds and a limit of -1.
        return this.getLink().request(Cmmd.HKEYS, name, "", "", "-1").lstVal();
    }

    @Override
    public JSONObject hPop(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean hclear(String name) {
        return this.getLink().request(Cmmd.HCLEAR, name).boolVal();
    }

    @Override
    public boolean zclear(String name) {
        return this.getLink().request(Cmmd.ZCLEAR, name).boolVal();
    }

    @Override
    public boolean qclear(String name) {
        return this.getLink().request(Cmmd.QCLEAR, name).boolVal();
    }

    @Override
    public LKV bPop(String... key) {
        // The keys are forwarded as given; ckv returns null unless the reply holds exactly two
        // blocks.
        return this.getLink().request(Cmmd.BLPOP, key).ckv();
    }

    @Override
    public List qlist() {
        // Same request as qList with empty bounds and a limit of -1.
        return this.getLink().request(Cmmd.QLIST, "", "", "-1").lstVal();
    }

}
