/*
 * Lazily created singleton holding one shared evaluator; the instance and the evaluator are each
 * created once, using a null check before and after taking the class lock.
 */
package unnamed;

import com.lorsaza.gphone.ap.expreval.ExprEvaluator;

public final class ExprEvaluatorHolder {
    public static volatile ExprEvaluatorHolder instance;

    public ExprEvaluator evaluator;

    public static ExprEvaluatorHolder getInstance() {
        if (instance == null) {
            synchronized (ExprEvaluatorHolder.class) {
                if (instance == null) {
                    instance = new ExprEvaluatorHolder();
                }
            }
        }
        return instance;
    }

    public static ExprEvaluator getEvaluator() {
        ExprEvaluatorHolder instance2 = getInstance();
        // The second check inside the lock stops two threads that both saw null from creating two
        // evaluators.
        if (instance2.evaluator == null) {
            synchronized (ExprEvaluatorHolder.class) {
                if (instance2.evaluator == null) {
                    instance2.evaluator = new ExprEvaluator();
                }
            }
        }
        return instance2.evaluator;
    }
}
