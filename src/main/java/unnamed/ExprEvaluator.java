/*
 * Expands placeholders in brace syntax inside message text. The shared TemplateEngine's variable
 * map is seeded once with the date keywords, each with a null value. expand parses the input into
 * a chain of segments and applies each one to a copy of the text, using this class as the
 * Resolver. The Resolver gets each value from the shared ExprVariables date instance.
 */
package unnamed;

import com.lorsaza.gphone.ap.expreval.ExprVariables;

import java.util.Map;

public final class ExprEvaluator implements TemplateEngine.Resolver {

	public static final ExprEvaluator INSTANCE = new ExprEvaluator();

	public static final TemplateEngine template = new TemplateEngine();

	public static final ExprVariables.DateVariables evaluator = ExprVariables.Holder.INSTANCE;

	static {
		String[] keywords = getDateKeywords();
		for (String kw : keywords) {
			template.variables.put(kw, null);
		}
	}

	public static String[] getDateKeywords() {
		final ExprVariables.DateVariables variables = evaluator;
		String[] keywords;
		// The keyword array is created lazily under the class lock, so concurrent first callers
		// share one array.
		synchronized (ExprVariables.DateVariables.class) {
			if (null == variables.placeholders) {
				variables.placeholders = new String[]{"date", "year", "year2", "month", "month_name", "day", "weekday",
						"weekday_name", "time", "hour", "hour12", "minute", "second", "am_pm", "battery_level",
						"latitude", "longitude", "address", "addr"};
			}
			keywords = variables.placeholders;
		}
		return keywords;
	}

	/**
	 * Only a '{' is checked for. "Hi {name" returns true, even without a closing brace, and "}" on
	 * its own returns false.
	 */
	public static final boolean containsPlaceholder(String msg) {
		int count = msg.length();
		for (int i = 0; i < count; ++i) {
			if ('{' == msg.charAt(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String evaluate(CharSequence name) {
		String res = null;
		// An unknown or null value gives null rather than the text "null".
		final Object obj = evaluator.resolve(name);
		if (null != obj) {
			res = obj.toString();
		}
		return res;
	}

	public CharSequence expand(CharSequence input) {
		final TemplateEngine engine = template;
		final TemplateEngine.Parser parser = new TemplateEngine.Parser(input);
		final Map<String, CharSequence> values = engine.variables;
		try {
			// link all parsed segments first, then apply each one to the text
			TemplateEngine.Segment segment = null;
			while (true) {
				// Each call takes the previous segment and returns the next one, or null when the
				// input ends. The first segment found becomes the head of the chain.
				segment = parser.parseNext(segment);
				if (null == segment) {
					break;
				}
				if (null == parser.head) {
					parser.head = segment;
				}
			}
			StringBuilder sb = new StringBuilder(input);
			for (TemplateEngine.Segment s = parser.head; null != s; s = s.next) {
				s.apply(sb, values, this);
			}
			// On success a StringBuilder is returned, not a String.
			return sb;
		} catch (IllegalArgumentException ignored) {
		}
		// A parse or apply error reported as IllegalArgumentException leaves the input unchanged.
		return input;
	}
}
