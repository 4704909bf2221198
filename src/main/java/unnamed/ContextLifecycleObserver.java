/*
 * Ties a coroutine scope and a lazily built layout inflater to a context, and cancels the scope's
 * job when that context's lifecycle is destroyed. The constructor registers the observer only if
 * the context is a LifecycleOwner; otherwise nothing here cancels the job. For bare tag names the
 * inflater tries the platform widget packages first. Inside an AppCompatActivity it sends view
 * creation through the activity's delegate.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlinx.coroutines.ChildJob;
import kotlin.jvm.internal.Lambda;

public final class ContextLifecycleObserver implements LifecycleEventObserver {
    public final SynchronizedLazy<CompatLayoutInflater> lazyInflater;
    public final JobHandle job;
    public final CoroutineScopeHolder scope;
    public final Context context;

    public ContextLifecycleObserver(Context baseContext) {
        final class InflaterFactory extends Lambda implements ValueSupplier {
            InflaterFactory() {
                super(0);
            }

            @Override
            public final Object getValue() {
                Context baseContext = ContextLifecycleObserver.this.context;
                return new CompatLayoutInflater(baseContext == null ? null : baseContext);
            }
        }
        // The inflater is built on first access, so the factory reads context after the
        // constructor has assigned it below.
        lazyInflater = new SynchronizedLazy<>(new InflaterFactory());
        job = ColorUtilsHelper.createJob();
        // The scope's context includes job, so cancelling job on destroy reaches work tied to this
        // scope.
        scope = ScopeKt.newScope(CoroutineContexts.INSTANCE.plus(job));
        Lifecycle lifecycle = null;
        this.context = baseContext;
        if (baseContext instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) baseContext).getLifecycle();
        }
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public static final class CompatLayoutInflater extends LayoutInflater {
        public static final String[] widgetPackagePrefixes = {"android.widget.", "android.webkit.", "android.app."};

        public CompatLayoutInflater(Context baseContext) {
            super(baseContext);
            if (baseContext instanceof AppCompatActivity) {
                AppCompatDelegate delegate = ((AppCompatActivity) baseContext).getDelegate();
                // Uses the AppCompat delegate as the factory so tags inflate to their AppCompat
                // versions, but only when the delegate implements Factory2.
                if (delegate instanceof LayoutInflater.Factory2) {
                    setFactory2((LayoutInflater.Factory2) delegate);
                }
            }
        }

        @Override
        public final LayoutInflater cloneInContext(Context newContext) {
            return new CompatLayoutInflater(newContext);
        }

        @Override
        public final View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            String[] prefixes = widgetPackagePrefixes;
            // Tries each prefix in order. For example, "TextView" is tried as
            // android.widget.TextView first, and a miss just moves on to the next package.
            for (int i = 0; i < 3; i++) {
                String prefix = prefixes[i];
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    // In this case we want to let the base class take a crack at it.
                }
            }

            // No prefix matched, so the base lookup decides, and it may still throw
            // ClassNotFoundException.
            return super.onCreateView(name, attrs);
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            CancellableJob cancellableJob = job;
            cancellableJob.cancel(null);
            // Children are cancelled one by one after the parent; with no children the loop ends
            // at once.
            java.util.Iterator children = AppHelpers.iterate(cancellableJob.getChildren().sequence);
            while (children.hasNext()) {
                ((ChildJob) children.next()).cancel(null);
            }
        }
    }
}
