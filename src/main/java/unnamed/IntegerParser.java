/*
 * Parses a decimal string into an Integer without throwing. It returns null for an empty string, a
 * lone sign, any non-digit character or a value outside the int range; a null str throws from
 * str.length().
 */
package unnamed;

public class IntegerParser extends NullAction {

    /**
     * 将整型字符串转换为Integer实例，如果字符串的格式是十进制数字，否则返回一个为 null 对象。
     *
     * @param str 将通过String解析为int
     *
     * @return 一个Integer解析该字符串。如果解析失败返回null。
     */
    public static Integer parseIntOrNull(String str) {
        ColorUtilsHelper.checkRadix(10);
        int length = str.length();
        Integer result = null;
        if (length != 0) {
            int value = 0;
            char first = str.charAt(0);
            int start = 1;
            // limit is the most negative accumulated value allowed: -2147483647 for unsigned or
            // '+' input, widened to Integer.MIN_VALUE after '-' so that "-2147483648" parses.
            int limit = -2147483647;
            boolean positive;
            // A first char below '0', such as '+' or '-', is treated as a sign; letters take the
            // else branch and are rejected by the digit loop.
            if (first < '0') {
                if (length == 1) {
                    return result;
                }
                if (first == '-') {
                    limit = Integer.MIN_VALUE;
                    positive = true;
                } else {
                    if (first != '+') {
                        return result;
                    }
                    positive = false;
                }
            } else {
                positive = false;
                start = 0;
            }

            // digits are accumulated as a negative number so Integer.MIN_VALUE fits
            int limitBeforeMul = -59652323;
            for (int i = start; i < length; i++) {
                int digit = Character.digit((int) str.charAt(i), 10);
                if (digit < 0) {
                    return result;
                }
                // The first time value drops below the starting checkpoint, the checkpoint is
                // replaced by limit/10; a value still below that would overflow when multiplied by
                // 10.
                if (value < limitBeforeMul) {
                    if (limitBeforeMul != -59652323) {
                        return result;
                    }
                    limitBeforeMul = limit / 10;
                    if (value < limitBeforeMul) {
                        return result;
                    }
                }
                int shifted = value * 10;
                // Example "2147483648": after nine digits value is -214748364, shifted is
                // -2147483640 and limit+8 is -2147483639, so the test fails and null is returned.
                if (shifted < limit + digit) {
                    return result;
                }
                value = shifted - digit;
            }
            // After '-' the negative accumulation already is the result; otherwise it is negated,
            // so "12" accumulates -12 and returns 12.
            return positive ? Integer.valueOf(value) : Integer.valueOf(-value);
        }
        return result;
    }
}
