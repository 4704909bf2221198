/*
 * Flattens HTML into plain text with a SAX handler. characters collapses whitespace and appends
 * text up to maxLength, and ends the parse with a SAXException once the limit is hit. Inside the
 * body, p, br, li and h1 to h6 elements end with a single newline, and list items get a "* "
 * prefix. The patterns, limit, builder and inBody flag are not assigned here, so they must be set
 * before parsing.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class HtmlTextConverter {
    public static HtmlParser htmlParser;

    public static final class HtmlSaxHandler extends DefaultHandler {
        public int maxLength;
        public StringBuilder textBuilder;
        public boolean inBody;
        public Pattern spacePattern;
        public Pattern trimPattern;

        @Override
        public final void characters(char[] ch, int start, int length) throws SAXException {
            // Non-breaking spaces become plain spaces before both patterns run; text is appended
            // whether or not inBody is set.
            String charSeq = (new String(ch, start, length)).replace('\u00a0', ' ');
            Matcher m;
            m  = spacePattern.matcher(charSeq);
            if (m.find()) {
                charSeq = m.replaceAll(" ");
            }
            m = trimPattern.matcher(charSeq);
            if (m.find()) {
                charSeq = m.replaceAll(" ");
            }

            // Example: with maxLength 100 and 95 characters kept, a 10-character chunk appends 5
            // characters plus "..." and throws to stop parsing. When no room is left, only "..."
            // is appended. The exception is the only signal that the text was cut.
            int maxAppendLength = maxLength - textBuilder.length();
            if (charSeq.length() > maxAppendLength) {
                textBuilder.append(charSeq.substring(0, Math.max(maxAppendLength, 0))).append("...");
                throw new SAXException();
            }

            textBuilder.append(charSeq);
        }

        @Override
        public final void endElement(String uri, String localName, String tagName) {
            if (!inBody) {
                return;
            }

            if (tagName.equalsIgnoreCase("p") || tagName.equalsIgnoreCase("br") || tagName.equalsIgnoreCase("li")) {
                int lastCharPos = textBuilder.length();
                // A newline is added only if the text does not already end with one, so "</p><br>"
                // yields a single line break.
                if (lastCharPos < 1 || textBuilder.charAt(lastCharPos - 1) != '\n') {
                    textBuilder.append('\n');
                }
            } else if (tagName.length() == 2) {
                char ch1 = tagName.charAt(0);
                if (Character.toLowerCase(ch1) != 'h') {
                    return;
                }

                char ch2 = tagName.charAt(1);
                if (ch2 >= '1' && ch2 <= '6') {
                    int lastCharPos = textBuilder.length();
                    if (lastCharPos < 1 || textBuilder.charAt(lastCharPos - 1) != '\n') {
                        textBuilder.append('\n');
                    }
                }
            }
        }

        @Override
        public final void startElement(String uri, String localName, String tagName, Attributes attr) {
            if (inBody && tagName.equalsIgnoreCase("li")) {
                textBuilder.append("* ");
            }
        }
    }
}
