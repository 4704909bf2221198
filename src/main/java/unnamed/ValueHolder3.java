package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class ValueHolder3 {
    public Object secondary;
    public final Object source;
    public final Object primary;

    public ValueHolder3() {
        this.primary = new PairHolder();
        this.source = null;
    }

    public ValueHolder3(Object source) {
        this.primary = new PairHolder();
        this.source = source;
    }

    /**
     * Copies each Pair's first and second values into two lists of the same size and order, so
     * an index means the same item in both.
     */
    public ValueHolder3(List input) {
        this.source = input;
        this.primary = new ArrayList(input.size());
        this.secondary = new ArrayList(input.size());
        for (int i = 0; i < input.size(); i++) {
            ((List) this.primary).add(((ValueProvider) ((Pair) input.get(i)).getFirst()).getValue());
            ValueProvider pairItem = (ValueProvider) ((Pair) input.get(i)).getSecond();
            ((List) this.secondary).add(pairItem.getValue());
        }
    }

    /**
     * Uses the single shared PairHolder, overwriting both fields on every call. It only works for
     * instances whose primary is a PairHolder.
     */
    public final Object evaluate(Object val1, Object val2) {
        PairHolder holder = (PairHolder) this.primary;
        holder.first = val1;
        holder.second = val2;
        return compute(holder);
    }

    /**
     * The default returns source and ignores the input.
     */
    public Object compute(final PairHolder input) {
        return this.source;
    }
}
