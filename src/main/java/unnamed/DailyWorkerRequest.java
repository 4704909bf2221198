/*
 * Builds a one-time WorkManager request for a worker tied to a time of day. The constructor
 * reduces the given milliseconds to an offset within one day and sets a Calendar's time-of-day
 * fields from it. setInputData stores that same offset in the request's input data.
 */
package unnamed;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;

import java.util.Calendar;

public final class DailyWorkerRequest {
	public final Calendar calendar;
	public boolean inputSet;
	public final OneTimeWorkRequest.Builder requestBuilder;
	public final long timeOfDayMillis;

	public DailyWorkerRequest(Class<? extends ListenableWorker> workerClass, long timeMillis) {
		this.requestBuilder = new OneTimeWorkRequest.Builder(workerClass);
		// Takes the value modulo one day; for example, 90000000 ms becomes 3600000 ms, which is
		// 01:00:00.000.
		long timeOfDay = timeMillis % 86400000;
		this.timeOfDayMillis = timeOfDay;
		Calendar time = Calendar.getInstance();
		this.calendar = time;
		int hours = (int) (timeOfDay / 3600000);
		long afterHours = timeOfDay - (((long) hours) * 3600000);
		int minutes = (int) (afterHours / 60000);
		long afterMinutes = afterHours - (((long) minutes) * 60000);
		int seconds = (int) (afterMinutes / 1000);
		// Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the Calendar keeps
		// today's date.
		time.set(11, hours);
		time.set(12, minutes);
		time.set(13, seconds);
		time.set(14, (int) (afterMinutes - (((long) seconds) * 1000)));
	}

	public final void setInputData(Data data) {
		// Copies the caller's data, which may be null, then writes the time entry last, so it
		// overrides any entry with the same key.
		this.inputSet = true;
		Data.Builder builder = new Data.Builder();
		if (data != null) {
			builder.putAll(data);
		}
		builder.putLong(":blBaseDailyWorker:.s", this.timeOfDayMillis);
		Data built = builder.build();
		this.requestBuilder.setInputData(built);
	}
}
