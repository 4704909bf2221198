package unnamed;

/**
 * Writes the sections of the diagnostic dump: a titled header, then one "name:value$" line per
 * field, the form the rule and profile dumps use.
 */
public final class DumpUtils {

  public static void appendHeader(String title, StringBuilder sb) {
    sb.append('\n').append(title).append("\n=======================\n");
  }

  public static void appendField(StringBuilder sb, String name, Object value) {
    sb.append(name).append(':').append(value).append("$\n");
  }
}
