/*
 * Abstract base for loaders that can appear as list items.
 */
package unnamed;

public abstract class AbstractLoader implements ListItem {}
