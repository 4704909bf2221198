/*
 * Looks up a place's address on the IO context, records it once in the shared AddressState, then
 * applies that state to the TextView if the view still exists. It clears the view's worker tag as
 * it does so.
 */
package com.lorsaza.gphone.ap.trigger.ui

import android.widget.TextView

import com.lorsaza.gphone.ap.loc.Place
import com.lorsaza.gphone.aprofile.R

import java.lang.ref.WeakReference

import kotlinx.coroutines.withContext

import unnamed.CoroutineContexts

class CellTowerAddressWorker(
    private val viewRef: WeakReference<TextView>,
    private val addressState: PickCellTowerWnd.AddressState,
    private val setter: PickCellTowerWnd.AddressResolver,
) {
    suspend fun run() {
        val address = withContext(CoroutineContexts.ioContext) {
            if (!addressState.done) {
                val pos = addressState.place
                val latitude = pos.latitude
                if (latitude != 500.0) {
                    return@withContext Place.reverseGeocodeAddress(setter.geocoder, latitude, pos.longitude)
                }
            }
            null
        }

        // A null result leaves done false, so a later run can try again.
        address?.let {
            addressState.done = true
            addressState.place.setAddress(it)
        }

        // The view is refreshed even when no address was found, and the weak reference is cleared
        // afterwards.
        viewRef.get()?.let {
            it.setTag(R.id.set_address_worker, null)
            PickCellTowerWnd.AddressResolver.applyAddress(it, addressState)
        }

        viewRef.clear()
    }
}
