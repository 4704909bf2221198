/*
 * Immutable holder of one name, copied from a mutable Builder at construction; later changes to
 * the builder do not reach it.
 */
package unnamed;

public final class Config {
    public final String name;

    public Config(Config.Builder builder) {
        this.name = builder.name;
    }

    public static final class Builder {
        public String name;
    }
}
