/*
 * Links a field's dialog key to the shared event bus, so that dialog result and close events reach
 * the field only while its view is attached, visible, at least STARTED, and its window is still
 * valid. setKey registers on the bus once the view is attached; before that it parks the key in
 * pendingKey and waits for the attach callback. Detaching moves the key back into pendingKey and
 * unregisters, and re-attaching restores it through setKey. WeakLifecycleObserver tears down the
 * observer reference and the view tag when the owner is destroyed.
 */
package com.lorsaza.gphone.ap.field;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import unnamed.BaseWnd;
import unnamed.DialogCloseEvent;
import unnamed.DialogOpenEvent;
import unnamed.DialogResultEvent;
import unnamed.Equality;
import unnamed.EventDispatcher;

public final class BaseFieldExtraData implements View.OnAttachStateChangeListener {

   /**
    * View tag slot that WeakLifecycleObserver.onDestroy resets to null on the field's view.
    */
   public static final int tagKey = R.id.field_extra_data_tag_key;

   static {
      new LinkedHashMap<>();
   }

   public FieldDialogs field;
   /**
    * Key compared against each event's key; it is null while the view is detached, so no event can
    * match then.
    */
   public String key;
   /**
    * Key waiting for the view to attach; setKey or onViewAttachedToWindow consumes it.
    */
   public String pendingKey;
   /**
    * Guards addOnAttachStateChangeListener so this listener is added to the view only once.
    */
   public boolean listening;
   public WeakLifecycleObserver lifecycleObserver;

//---------------------------------------------------------

   public BaseFieldExtraData(@NonNull FieldDialogs field) {
      this.field = field;
   }

   //-------------------------------------------------------

   @SuppressWarnings("unused")
   public final void onEventMainThread(@NonNull DialogResultEvent event) {
      // The result is passed on only when all five checks hold; otherwise the event is dropped,
      // not queued for later.
      if (Equality.areEqual(event.key, key)
      && ViewCompat.isAttachedToWindow(field.view)
      && field.view.getVisibility() == View.VISIBLE
      && field.lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
      && ((BaseWnd) field.context).IsWndInvalid() == false) {
         field.onDialogResult(event.data);
      }
   }

   @SuppressWarnings("unused")
   public final void onEventMainThread(@NonNull DialogOpenEvent event) {
      Equality.areEqual(event.key, key);
   }

   @SuppressWarnings("unused")
   public final void onEventMainThread(@NonNull DialogCloseEvent event) {
      if (Equality.areEqual(event.key, key)
      && ViewCompat.isAttachedToWindow(field.view)
      && field.view.getVisibility() == View.VISIBLE
      && field.lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
      && ((BaseWnd) field.context).IsWndInvalid() == false) {
         field.onDialogClosed();
      }
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      // Parking the key lets onViewAttachedToWindow restore it. Clearing it makes any late event
      // fail the key comparison.
      pendingKey = key;
      key = null;
      {
         // onEventMainThread() should not execute anymore after field view detached.
         final EventDispatcher bus = EventDispatcher.Holder.INSTANCE;
         if (bus.isRegistered(this)) {
            bus.unregister(this);
         }
      }
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
      var key = pendingKey;
      // After a detach the current key is null, so a parked key always passes this check and
      // setKey re-registers on the bus.
      if ((key != null) && Equality.areEqual(key, this.key) == false) {
         pendingKey = null;
         setKey(key);
      }
   }

   public final void setKey(@NonNull String thisKey) {
      // While the view is unattached, the key only waits in pendingKey; the bus registration
      // happens after the attach callback calls setKey again.
      if (!ViewCompat.isAttachedToWindow(field.view)) {
         pendingKey = thisKey;
         if (!listening) {
            listening = true;
            field.view.addOnAttachStateChangeListener(this);
         }
         return;
      }

      if (pendingKey != null) {
         pendingKey = null;
      }

      key = thisKey;
      ((BaseWnd) field.context).IsWndInvalid();
      {
         final EventDispatcher bus = EventDispatcher.Holder.INSTANCE;
         // The isRegistered check lets setKey run repeatedly without a second bus registration.
         if (!bus.isRegistered(this)) {
            bus.register(this);
         }
      }

      if (listening == false) {
         listening = true;
         field.view.addOnAttachStateChangeListener(this);
      }

      // Created at most once per instance; its constructor adds itself to the owner's lifecycle.
      if (lifecycleObserver == null) {
         lifecycleObserver = new WeakLifecycleObserver(this);
      }
   }

   /**
    * The weak reference means the lifecycle registration alone does not keep the extra data
    * reachable.
    */
   public static final class WeakLifecycleObserver implements DefaultLifecycleObserver {
      public final WeakReference<BaseFieldExtraData> dataRef;

      public WeakLifecycleObserver(@NonNull BaseFieldExtraData data) {
         dataRef = new WeakReference<>(data);
         {
            data.field.lifecycleOwner.getLifecycle().addObserver(this);
         }
      }

      @Override
      public final void onCreate(@NonNull LifecycleOwner owner) {
      }

      @Override
      public final void onResume(@NonNull LifecycleOwner owner) {
      }

      @Override
      public final void onPause(@NonNull LifecycleOwner owner) {
      }

      @Override
      public final void onDestroy(@NonNull LifecycleOwner owner) {
         // Removes itself before clearing the instance's observer field and view tag, so this
         // teardown runs only once.
         owner.getLifecycle().removeObserver(this);

         final var _this = dataRef.get();
         if (_this != null) {
            if (_this.lifecycleObserver != null) {
               _this.lifecycleObserver = null;
            }
            _this.field.view.setTag(tagKey, null);
         }
         dataRef.clear();
      }

      @Override
      public final void onStart(@NonNull LifecycleOwner owner) {
      }

      @Override
      public final void onStop(@NonNull LifecycleOwner owner) {
      }
   }
}
