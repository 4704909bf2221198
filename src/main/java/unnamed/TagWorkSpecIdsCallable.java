/*
 * Callable that reads the tags of one work spec into a shared list and returns a second lookup for
 * the same id.
 */
package unnamed;

import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TagWorkSpecIdsCallable implements Callable<Object> {
    public final Processor processor;
    public final ArrayList tags;
    public final String workSpecId;

    public TagWorkSpecIdsCallable(Processor processor, ArrayList arrayList, String str) {
        this.processor = processor;
        this.tags = arrayList;
        this.workSpecId = str;
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        WorkDatabase database = this.processor.mWorkDatabase;
        // Tags come from the work-tag DAO in the processor's database and are appended to the list
        // the caller passed in. The caller reads them there, since the return value is the other
        // DAO query.
        List tagList = database.workTagDao().ڪ(this.workSpecId);
        this.tags.addAll(tagList);
        return database.鼲().黂(this.workSpecId);
    }
}
