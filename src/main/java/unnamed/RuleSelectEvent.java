package unnamed;

/**
 * Posted on the event bus when a rule changed; the rule list scrolls to it.
 */
public final class RuleSelectEvent {
    public final Profile rule;

    public RuleSelectEvent(Profile rule) {
        this.rule = rule;
    }
}
