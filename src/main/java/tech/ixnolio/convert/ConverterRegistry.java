/*
 * Holds one shared table from target type to converter. The private constructor fills it for
 * String, byte[] and Byte[]. convert looks the type up by exact key and calls that converter with
 * a null default.
 */
package tech.ixnolio.convert;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.ixnolio.convert.impl.ByteArrayConverter;
import tech.ixnolio.convert.impl.StringConverter;

/**
 * 转换器登记中心: one converter per target type.
 */
public class ConverterRegistry {

    private static final ConverterRegistry INSTANCE = new ConverterRegistry();

    private final Map<Type, Converter<?>> converters = new ConcurrentHashMap<>();

    private ConverterRegistry() {
        converters.put(String.class, new StringConverter());
        converters.put(byte[].class, new ByteArrayConverter());
        // Text gives its UTF-8 bytes, and a byte array its bytes boxed.
        converters.put(Byte[].class, (Converter<Byte[]>) (obj, defaultValue) -> {
            // A value that is already a Byte[] is returned as it is, not copied. Anything that is
            // neither byte[] nor text raises ConvertException.
            if (obj == null) {
                return defaultValue;
            }
            if (obj instanceof Byte[]) {
                return (Byte[]) obj;
            }
            byte[] bytes;
            if (obj instanceof byte[]) {
                bytes = (byte[]) obj;
            } else if (obj instanceof CharSequence) {
                bytes = obj.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                throw new ConvertException("Can not convert [{}] to [{}]", obj.getClass(), Byte[].class);
            }
            // Boxes element by element. The text "ab" becomes its UTF-8 bytes 97 and 98 as Byte
            // objects.
            Byte[] boxed = new Byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                boxed[i] = bytes[i];
            }
            return boxed;
        });
    }

    public static ConverterRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A null value gives null.
     *
     * @throws ConvertException 没有该类型的转换器
     */
    public Object convert(Type type, Object value) {
        // The key must match exactly, so a subtype or a parameterized type that is not registered
        // gets the exception and no nearby converter.
        Converter<?> converter = converters.get(type);
        if (converter == null) {
            throw new ConvertException("No Converter for type [{}]", type);
        }
        // The default passed is null, so the inline Byte[] converter gives null for a null value.
        return converter.convert(value, null);
    }
}
