/*
 * Checks that val on each Fn constant returns the constant itself when given the arguments it
 * takes, and throws otherwise, as with abs given 2 or slice given an NType.
 */
package tech.ixnolio.eql;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FnTest {

    @Test
    void valTakesOnlyTheArgumentsOfItsFlag() {
        assertSame(Fn.add, Fn.add.val(2));
        assertSame(Fn.substr, Fn.substr.val(1, 2));
        assertSame(Fn.cast, Fn.cast.val(NType.Int64));
        assertThrows(RuntimeException.class, () -> Fn.abs.val(2));
        assertThrows(RuntimeException.class, () -> Fn.add.val(1, 2));
        assertThrows(RuntimeException.class, () -> Fn.slice.val(NType.String));
    }
}
