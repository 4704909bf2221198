/*
 * Ignores its argument and returns czf.蘠; INSTANCE is shared.
 */
package unnamed;

public final class NoOpCollector
implements bov<Object> {

public static final NoOpCollector INSTANCE = new NoOpCollector();

@java.lang.Override
public final Object 蘠(java.lang.Object object, hlj<? super czf> c) {
	return czf.蘠;
}

}
