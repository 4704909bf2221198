/*
 * Abstract application base whose onCreate only delegates to BaseApp.
 */
package unnamed;

public abstract class BaseApplication extends BaseApp {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
