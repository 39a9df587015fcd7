/*
 * Checks QParam output for keys put as b then a: pack gives raw pairs sorted by key, packUrl
 * form-encodes them after the path (joined to an existing query, path alone when empty), json
 * gives an object.
 */
package tech.ixnolio.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QParamTest {

    @Test
    void packsSortedAndEncoded() {
        QParam p = QParam.init().fluentPut("b", "2 &").fluentPut("a", "中");
        assertEquals("a=中&b=2 &", p.pack());
        assertEquals("/p?a=%E4%B8%AD&b=2+%26", p.packUrl("/p"));
        assertEquals("/p?x=0&a=%E4%B8%AD&b=2+%26", p.packUrl("/p?x=0"));
        assertEquals("/p", QParam.init().packUrl("/p"));
        assertEquals("{\"a\":\"中\",\"b\":\"2 &\"}", p.json());
    }
}
