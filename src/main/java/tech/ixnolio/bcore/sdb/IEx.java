package tech.ixnolio.bcore.sdb;

/**
 * 执行回调
 *
 * @param <T> 执行完毕后返回结果类型
 * @param <X> 回调参数类型
 */
public interface IEx<T, X> {
    /**
     * Called once with the callback argument; its return value is passed back to the caller.
     */
    T exec(X rs);
}
