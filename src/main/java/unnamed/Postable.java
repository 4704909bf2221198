/*
 * Contract for posting ActivityTask work to run now or after a delay in milliseconds.
 */
package unnamed;

public interface Postable {
    /** 发布一个任务 */
    void Post(ActivityTask task);

    /** 延迟发布一个任务 */
    void PostDelayed(ActivityTask task, long delayMillis);
}
