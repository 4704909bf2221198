package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Expands "{name}" placeholders in a text. A name with a non-null value in variables takes that
 * value; a name present with a null value is asked of the resolver. Unknown names, and names the
 * resolver can't answer, stay as written. An unclosed "{" is an IllegalArgumentException.
 */
public final class TemplateEngine {
    public interface Resolver {
        String evaluate(CharSequence name);
    }

    public final Map<String, CharSequence> variables = new HashMap<>();

    /**
     * Expands the text, asking the given resolver for each known placeholder without a stored
     * value; an unclosed "{" leaves the text as it is.
     */
    public CharSequence visitPlaceholders(final CharSequence text, final Resolver resolver) {
        final Parser parser = new Parser(text);
        try {
            Segment segment = null;
            while ((segment = parser.parseNext(segment)) != null) {
                if (parser.head == null) {
                    parser.head = segment;
                }
            }
            final StringBuilder sb = new StringBuilder(text);
            for (Segment s = parser.head; s != null; s = s.next) {
                s.apply(sb, variables, resolver);
            }
            return sb;
        } catch (final IllegalArgumentException ignored) {
            return text;
        }
    }

    /**
     * One placeholder of the input, from its "{" to its "}". The segments are applied in order;
     * each one hands the change in length it made on to the next.
     */
    public static final class Segment {
        public final int start;
        public final int end;
        public final String name;
        public Segment next;
        int shift;

        Segment(final int start, final int end, final String name) {
            this.start = start;
            this.end = end;
            this.name = name;
        }

        public void apply(final StringBuilder sb, final Map<String, CharSequence> values, final Resolver resolver) {
            CharSequence value = values.get(name);
            if (value == null && values.containsKey(name)) {
                value = resolver.evaluate(name);
            }
            int delta = 0;
            if (value != null) {
                sb.replace(start + shift, end + shift, value.toString());
                delta = value.length() - (end - start);
            }
            if (next != null) {
                next.shift = shift + delta;
            }
        }
    }

    public static final class Parser {
        public final CharSequence input;
        public Segment head;
        int pos;

        public Parser(final CharSequence input) {
            this.input = input;
        }

        /**
         * Finds the next placeholder after the previous segment and links it behind that one;
         * null when there is none left.
         */
        public Segment parseNext(final Segment previous) {
            final int length = input.length();
            int open = pos;
            while (open < length && input.charAt(open) != '{') {
                open++;
            }
            if (open >= length) {
                return null;
            }
            int close = open + 1;
            while (close < length && input.charAt(close) != '}') {
                close++;
            }
            if (close >= length) {
                throw new IllegalArgumentException("unclosed '{' at " + open);
            }
            pos = close + 1;
            final Segment segment = new Segment(open, close + 1, input.subSequence(open + 1, close).toString());
            if (previous != null) {
                previous.next = segment;
            }
            return segment;
        }
    }
}
