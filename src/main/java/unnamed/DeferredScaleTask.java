/*
 * Applies a scale to the owner, or queues a new task with the same scale on the owner's 蠦 list
 * while the owner's 觺 field is still null.
 */
package unnamed;

public final class DeferredScaleTask implements bho.gls {
    public final bho owner;
    public final float scale;

    public DeferredScaleTask(bho owner, float scale) {
        this.owner = owner;
        this.scale = scale;
    }

    @Override
    public final void run() {
        final bho owner = this.owner;
        final cpg lc = owner.觺;
        final float currentScale = scale;
        if (null == lc) {
            // queued until a composition is available
            owner.蠦.add(new DeferredScaleTask(owner, currentScale));
        } else {
            // The cast truncates, so a result of 2.9 becomes 2.
            owner.觺((int) aik.纇(lc.襴, lc.欑, currentScale));
        }
    }
}
