/*
 * Static helpers for null-aware string comparison, literal substring replacement and
 * whitespace-only testing. replaceAll walks the input with StringSearchKt.indexOfString and copies
 * the text between matches into one StringBuilder, while isBlank scans characters until one is
 * neither whitespace nor a space character.
 */
package unnamed;

import java.util.Collection;

public class StringUtils2 extends IntegerParser {
    public static boolean stringEquals(String $this$stringEquals, String other, boolean ignoreCase) {
        // Two nulls are equal, and a null receiver never equals a non-null other.
        if ($this$stringEquals == null) {
            return other == null;
        } else if (!ignoreCase) {
            return $this$stringEquals.equals(other);
        } else {
            return $this$stringEquals.equalsIgnoreCase(other);
        }
    }

    public static String replaceAll(String $this$replaceAll, String oldValue, String newValue) {
        int index = StringSearchKt.indexOfString(0, $this$replaceAll, oldValue, false);
        if (index >= 0) {
            int oldValueLength = oldValue.length();
            // The search step is at least 1, so an empty oldValue still advances instead of
            // matching the same index forever.
            int searchStart = oldValueLength >= 1 ? oldValueLength : 1;
            int length = ($this$replaceAll.length() - oldValueLength) + newValue.length();
            // The capacity covers one replacement; a negative sum means int overflow and is turned
            // into OutOfMemoryError.
            if (length < 0) {
                throw new OutOfMemoryError();
            }
            StringBuilder sb = new StringBuilder(length);
            int i = 0;
            do {
                // For example, replacing "X" with "--" in "aXbXc": matches at 1 and 3 append "a--"
                // and "b--", i ends at 4, and the tail "c" gives "a--b--c".
                sb.append($this$replaceAll, i, index).append(newValue);
                i = index + oldValueLength;
                if (index >= $this$replaceAll.length()) {
                    break;
                }
                index = StringSearchKt.indexOfString(index + searchStart, $this$replaceAll, oldValue, false);
            } while (index > 0);
            sb.append($this$replaceAll, i, $this$replaceAll.length());
            return sb.toString();
        }
        return $this$replaceAll;
    }

    public static boolean isBlank(String $this$isBlank) {
        int length = $this$isBlank.length();
        boolean blank = true;
        if (length != 0) {
            Iterable $this$all$iv = new kotlin.ranges.IntRange(0, $this$isBlank.length() - 1);
            if (!($this$all$iv instanceof Collection) || !((Collection) $this$all$iv).isEmpty()) {
                IntProgressionIterator iterator = new IntProgressionIterator(0, $this$isBlank.length() - 1, 1);
                char c;
                do {
                    if (!iterator.hasRemaining) {
                        return blank;
                    }
                    c = $this$isBlank.charAt(iterator.nextInt());
                } while (Character.isWhitespace(c) || Character.isSpaceChar(c));
                blank = false;
            }
        }
        return blank;
    }
}
