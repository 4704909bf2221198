/*
 * Runs CampaignReferrer initialization with the given context when invoked.
 */
package unnamed

import android.content.Context

class ReferrerInitCoroutine(private val context: Context) {

    suspend operator fun invoke() {
        CampaignReferrer.init(context)
    }

}
