/*
 * Serializable base for keys that carry a value, an owning class, a name and a tag. getId returns
 * the name, resolveType wraps the class in a ClassRef or returns null when there is none, and
 * subclasses supply resolveDelegate.
 */
package unnamed;

import java.io.Serializable;

public abstract class NamedTypedKey implements IdProvider, Serializable {

    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    public transient IdProvider delegate;

    public final Object value;

    public final Class type;

    public final String name;

    public final String tag;

    public final boolean wrapped;

    public NamedTypedKey() {
        // The no-argument form uses the shared EmptyValue instance as the value instead of null.
        this(EmptyValue.instance, null, null, null, false);
    }

    public NamedTypedKey(Object value, Class type, String name, String tag, boolean wrapped) {
        this.value = value;
        this.type = type;
        this.name = name;
        this.tag = tag;
        this.wrapped = wrapped;
    }

    @Override
    public final String getId() {
        return name;
    }

    public final ClassProvider resolveType() {
        // Both a top-level (wrapped) owner and a class owner resolve to the plain class reference.
        return type == null ? null : new ClassRef(type);
    }

    public abstract IdProvider resolveDelegate();

    public static final class EmptyValue implements Serializable {
        /**
         * One shared instance serves as the empty value for every no-argument key.
         */
        public static final EmptyValue instance = new EmptyValue();
    }
}
