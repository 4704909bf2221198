/*
 * Immutable holder that bundles an ActionCatalog with four other collaborators, each set once by
 * the constructor.
 */
package unnamed;

public final class ProfileDeps {
	public final bmf logger;
	public final bmf app;
	public final bmf ruleStore;
	public final ActionCatalog actions;
	public final bmf icons;

	public ProfileDeps(ActionCatalog actions, bmf icons, bmf ruleStore, bmf logger, bmf app) {
		this.actions = actions;
		this.icons = icons;
		this.ruleStore = ruleStore;
		this.logger = logger;
		this.app = app;
	}
}
