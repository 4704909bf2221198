/*
 * Binds a class, name and annotation to the shared empty value.
 */
package unnamed;

public final class TypedBinding extends DelegatingCallable {

    public TypedBinding(Class value, String name, String annotation) {
        super(NamedTypedKey.EmptyValue.instance, value, name, annotation, 0);
    }
}
