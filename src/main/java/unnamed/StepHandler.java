/*
 * Resolver extension that adds a callback receiving an owner, a delegate property and a value.
 */
package unnamed;

public interface StepHandler<T, V> extends Resolver<T, V> {

    void handleStep(IntentExtraEditDialog.ExtraViewModel thisRef, DelegateProperty prop, Object value);

}
