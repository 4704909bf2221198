package unnamed;

public final class FlagSetterAction extends eou implements m {
    public final BooleanHolder flag;

    public FlagSetterAction(BooleanHolder flag) {
        super(0);
        this.flag = flag;
    }

    /**
     * Sets the shared flag to true each time it runs.
     */
    @Override
    public Object ڪ() {
        flag.value = true;
        return czf.蘠;
    }
}
