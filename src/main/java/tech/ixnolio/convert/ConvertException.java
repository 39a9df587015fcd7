/*
 * Builds the exception message by filling the {} placeholders with the given values, from left to
 * right.
 */
package tech.ixnolio.convert;

/**
 * 转换异常. Each {} of the message is replaced by the next value, in order.
 */
public class ConvertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConvertException(String message, Object... values) {
        super(format(message, values));
    }

    private static String format(String message, Object... values) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        // Example: "a {} b {}" with values 1, 2, 3 gives "a 1 b 2", and the third value finds no
        // {}. With only the value 1 it gives "a 1 b {}".
        for (Object value : values) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(message, from, at).append(value);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
