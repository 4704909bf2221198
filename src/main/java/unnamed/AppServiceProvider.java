package unnamed;

/**
 * The provider CoreApp registers in ServiceProviders. Nothing in this tree asks it for a service
 * yet, so it has no members.
 */
public final class AppServiceProvider {
}
