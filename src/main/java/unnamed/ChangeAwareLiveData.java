/*
 * Wraps MutableLiveData so that setValue and postValue both pass through setValueInternal, which
 * remembers the last value and forwards it to the parent only on the first call or when it differs
 * by equals from the stored one, with null compared by identity.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * 此类添加了一个简单的功能：如果新值等于现有值，则将不再发送更新。
 *
 * @param <T> The type of data held by this instance.
 */
public final class ChangeAwareLiveData<T> extends MutableLiveData<T> {
    public static final Object NOT_SET = new Object();
    public volatile Object value = ChangeAwareLiveData.NOT_SET;

    public final void setValueInternal(Object value, boolean isPost) {
        boolean dataChanged;
        boolean isFirstSet;
        synchronized (NOT_SET) {
            // isFirstSet is false only while the field still holds NOT_SET, so the very first call
            // always dispatches, even with null.
            isFirstSet = this.value != NOT_SET;
            dataChanged = !isFirstSet || (this.value == null && value != null) || (this.value != null && !this.value.equals(value));
            this.value = value;
        }
        if (!isFirstSet) {
            if (isPost) {
                super.postValue((T) value);
            } else {
                super.setValue((T) value);
            }
        } else if (dataChanged) {
            if (isPost) {
                super.postValue((T) value);
            } else {
                super.setValue((T) value);
            }
        }
    }

    @Override
    public final void setValue(T value) {
        setValueInternal(value, false);
    }

    @Override
    public final void postValue(T value) {
        setValueInternal(value, true);
    }
}
