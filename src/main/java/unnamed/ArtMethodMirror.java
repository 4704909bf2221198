/*
 * Field-only holder: a long artMethod, access flags, two ClassMirror links and parameters.
 */
package unnamed;

public final class ArtMethodMirror extends FlagHolder {
  private long artMethod;
  private int accessFlags;

  private ClassMirror declaringClass;
  private ClassMirror declaringClassOfOverriddenMethod;

  private Object[] parameters;
}
