/*
 * Checked exception for expression evaluation, plus a message helper backed by the
 * ExpressionEvaluator resource bundle. format takes the bundle text for the key, or the key itself
 * when that text is absent, and fills its placeholders with MessageFormat; text without
 * placeholders gets the arguments appended instead.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("serial")
public class ExpressionEvaluatorException extends Exception
{
  public static final ResourceBundle messages = ResourceBundle.getBundle("ExpressionEvaluator");

  
  
  public static String format(String key, Object... arguments) {

    String text = key;
    if (messages != null) {
      try {
        text = messages.getString(key);
      } catch (MissingResourceException e) {
      }
    }
    
    try {
      String result = null;
      // Only text containing a brace goes through MessageFormat; otherwise result stays null and
      // the throw below leads to the append branch, so text "done" with arguments 1 and 2 becomes
      // "done;1;2".
      if (text.contains("{")) {
        result = MessageFormat.format(text, arguments);
      }
      
      if (result == null) {
        throw new IllegalArgumentException();
      }
      
      return result;
    } catch (IllegalArgumentException e) {
      // no placeholders or a bad pattern: append the arguments instead
      StringBuilder paramsSb = new StringBuilder();
      for (Object parameter : arguments) {
        paramsSb.append(";").append(parameter);
      }
      return StringUtils.builderFor(text).append(paramsSb.toString()).toString();
    }
  }
  
  
  public ExpressionEvaluatorException(String message, Throwable cause) {
    super(message, cause);
  }
  
  
  public ExpressionEvaluatorException(String message) {
    super(message);
  }
  
}
