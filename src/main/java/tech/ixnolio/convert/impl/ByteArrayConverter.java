/*
 * Produces a primitive byte array by asking the registry for a Byte[] conversion and then unboxing
 * that result.
 */
package tech.ixnolio.convert.impl;

import tech.ixnolio.convert.AbstractConverter;
import tech.ixnolio.convert.ConverterRegistry;
import tech.ixnolio.util.ArrayUtil;

public class ByteArrayConverter extends AbstractConverter<byte[]>{
    @Override
    protected byte[] convertInternal(Object obj) {
        // Reuses whichever converter the singleton registry holds for Byte[].
        Byte[] bytes = (Byte[]) ConverterRegistry.getInstance().convert(Byte[].class, obj);
        return ArrayUtil.unWrap(bytes);
    }
}
