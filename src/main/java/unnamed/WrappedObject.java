/*
 * Reports the simple class name of the wrapped target as its value and returns itself from asSelf;
 * getValue assumes the instance is an ObjectWrapper.
 */
package unnamed;

public class WrappedObject extends cqw implements m {
    @Override
    public final Object getValue() {
        return ((ObjectWrapper) this).target.getClass().getSimpleName();
    }

    @Override
    public final IdProvider asSelf() {
        ReflectionSupport.reflectionFactory.getClass();
        return this;
    }

    public WrappedObject(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
