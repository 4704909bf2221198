/*
 * A value holder that pairs a result with a callback taking a Throwable. Equality, hashing and
 * toString use both fields.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletedWithCancellation {
   @Nullable
   public final Object result;
   @NotNull
   public final Transform<Throwable, UnitValue> onCancellation;

   @SuppressWarnings("unchecked")
   public CompletedWithCancellation(@Nullable Object result, @NotNull Transform<? super Throwable, UnitValue> onCancellation) {
      super();
      this.result = result;
      // The unchecked cast narrows a Transform accepting any supertype of Throwable. This is sound
      // because it is only ever handed Throwables.
      this.onCancellation = (Transform<Throwable, UnitValue>) onCancellation;
   }

   @Override
   public final boolean equals(@Nullable Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof CompletedWithCancellation)) {
         return false;
      } else {
         CompletedWithCancellation that = (CompletedWithCancellation)other;
         if(!ObjectUtils.areEqual(this.result, that.result)) {
            return false;
         } else if(!ObjectUtils.areEqual(this.onCancellation, that.onCancellation)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      Object value = this.result;
      // Combined as 31 * hash(result) + hash(onCancellation); a null result contributes 0.
      int hash = (value == null ? 0 : value.hashCode()) * 31;
      return this.onCancellation.hashCode() + hash;
   }

   @Override
   @NotNull
   public final String toString() {
      return "CompletedWithCancellation(result=" + this.result + ", onCancellation=" + this.onCancellation + ')';
   }
}
