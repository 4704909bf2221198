/*
 * Marker interfaces with no members; both extend ListenerBase.
 */
package unnamed;

public interface CommandHandler extends ListenerBase {
    public interface CommandListener extends ListenerBase {

    }

}
