/*
 * Shared function object that takes a string, builds a MainThread with it as the name argument,
 * starts it and returns the running thread.
 */
package unnamed;

import androidx.annotation.MainThread;

public final class ThreadStarter extends LambdaBase implements Transform {
    public static final ThreadStarter INSTANCE = new ThreadStarter();

    public ThreadStarter() {
        super(1, MainThread.class, "<init>", "<init>(Ljava/lang/String;)V", 0);
    }

    @Override
    public final Object apply(Object o) {
        String name = (String) o;
        Thread thread = new MainThread(name);
        thread.start();
        return thread;
    }
}
