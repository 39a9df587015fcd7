/*
 * Base class for a typed command result. rt is the command that produced it, and subclasses
 * implement one accessor per result kind. check compares the command's declared RTN_TYPE with the
 * kind an accessor expects; on a mismatch it logs both and returns false, so the accessor can
 * refuse the read.
 */
package tech.ixnolio.cache;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.qson.JSONObject;

/**
 * 网络响应结果
 *
 */
public abstract class Response {

    protected final Cmmd rt;

    public Response(Cmmd rt) {
        this.rt = rt;
    }

    public abstract JSONObject rust();

    public abstract boolean isOk();

    public abstract boolean boolVal();

    public abstract List<String> lstVal();

    public abstract Long numVal();

    public abstract int intVal();

    public abstract Double doubleVal();

    public abstract LKV ckv();

    public abstract String strVal();

    protected final Logger log = LogManager.getLogger(this.getClass());

    public boolean check(RtnType rx) {
        if (rt.RTN_TYPE != rx) {
            log.warn("命令{}无效的访问方式{}，约定应该调用{}接口", rt, rt.RTN_TYPE, rx);
            return false;
        }
        return true;
    }
}
