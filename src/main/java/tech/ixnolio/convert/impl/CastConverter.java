/*
 * Converter that refuses every conversion: convertInternal always throws a ConvertException that
 * names the target type, and getTargetType reports that same type to callers.
 */
package tech.ixnolio.convert.impl;

import tech.ixnolio.convert.AbstractConverter;
import tech.ixnolio.convert.ConvertException;

public class CastConverter<T> extends AbstractConverter<T> {

    private Class<T> targetType;

    /**
     * 不支持的强制类型转换，总是抛出异常
     *
     * @param obj 需要转换的值
     * @throws ConvertException 总是抛出
     */
    @Override
    protected T convertInternal(Object obj) {
        throw new ConvertException("Can not cast value to [{}]", targetType);
    }

    @Override
    public Class<T> getTargetType() {
        return targetType;
    }
}
