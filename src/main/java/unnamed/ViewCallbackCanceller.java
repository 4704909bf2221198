/*
 * Cancellation object whose single method calls removeCallbacks with the stored runnable on a
 * member of the object it holds.
 */
package unnamed;

public final class ViewCallbackCanceller implements cdi {
	public final Runnable callback;
	public final clj view;

	public ViewCallbackCanceller(clj handlerContext, htp block) {
		this.view = handlerContext;
		this.callback = block;
	}

	@Override
	public final void 鷕() {
		this.view.欑.removeCallbacks(this.callback);
	}
}
