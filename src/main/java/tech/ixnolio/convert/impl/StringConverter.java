/*
 * Converts any value to a String by delegating to the base class's convertToStr.
 */
package tech.ixnolio.convert.impl;

import tech.ixnolio.convert.AbstractConverter;

public class StringConverter extends AbstractConverter<String> {
    @Override
    protected String convertInternal(Object obj) {
        return convertToStr(obj);
    }
}
