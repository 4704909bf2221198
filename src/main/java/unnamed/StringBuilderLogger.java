/*
 * Collects crash-reporter messages into a caller-supplied StringBuilder, one message per line.
 * Completion adds nothing.
 */
package unnamed;

public final class StringBuilderLogger implements CrashReporter.Listener {

    public final StringBuilder builder;

    public StringBuilderLogger(final StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onMessage(final String message) {
        // An empty message still appends a newline, which leaves a blank line.
        if (!message.isEmpty()) {
            builder.append(message);
        }
        builder.append('\n');
    }

    @Override
    public void onComplete() {

    }
}
