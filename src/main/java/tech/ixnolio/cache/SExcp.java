/*
 * Unchecked exception that the protocol reader throws on malformed replies.
 */
package tech.ixnolio.cache;

/**
 * DB 服务异常
 *
 */
public class SExcp extends RuntimeException {

    public SExcp() {
    }

    public SExcp(String message) {
        super(message);
    }

}
