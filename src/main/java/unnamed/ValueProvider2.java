package unnamed;

public final class ValueProvider2 extends Lambda implements Supplier {
    public final BooleanHolder provider;

    public ValueProvider2(BooleanHolder booleanHolder) {
        super(0);
        this.provider = booleanHolder;
    }

    @Override
    public final Object getValue() {
        return this.provider.value;
    }
}
