/*
 * Checks conversions to String and byte[] through ConverterRegistry, and the messages
 * ConvertException carries when a cast fails or a type has no converter.
 */
package tech.ixnolio.convert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import tech.ixnolio.convert.impl.CastConverter;
import tech.ixnolio.convert.impl.StringConverter;

class ConverterTest {

    @Test
    void registryConvertsToStringAndBytes() {
        ConverterRegistry registry = ConverterRegistry.getInstance();
        // The number 12 converts to its text, and null passes through as null.
        assertEquals("12", registry.convert(String.class, 12));
        assertNull(registry.convert(String.class, null));
        // A String becomes its UTF-8 bytes. A byte[] input comes back as the very same array,
        // since assertEquals on arrays compares references.
        assertArrayEquals("中a".getBytes(StandardCharsets.UTF_8), (byte[]) registry.convert(byte[].class, "中a"));
        byte[] raw = {1, 2};
        assertEquals(raw, registry.convert(byte[].class, raw));
        // Given a null value, StringConverter returns its second argument.
        assertEquals("d", new StringConverter().convert(null, "d"));
    }

    @Test
    void failuresNameTheirTypes() {
        ConvertException cast = assertThrows(ConvertException.class, () -> new CastConverter<Integer>().convert("1", null));
        assertEquals("Can not cast value to [null]", cast.getMessage());
        // Long has no registered converter, and an int has no way to become a byte[], so both
        // conversions throw.
        ConvertException none = assertThrows(ConvertException.class, () -> ConverterRegistry.getInstance().convert(Long.class, "1"));
        assertEquals("No Converter for type [class java.lang.Long]", none.getMessage());
        assertThrows(ConvertException.class, () -> ConverterRegistry.getInstance().convert(byte[].class, 5));
    }
}
