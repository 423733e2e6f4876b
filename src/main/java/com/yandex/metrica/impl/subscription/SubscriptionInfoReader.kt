/*
 * Reads the device's active SIM subscriptions from the telephony subscription service and maps
 * each to a SubscriptionInfoModel with its codes, roaming flag and carrier name.
 */
package com.yandex.metrica.impl.subscription

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import com.yandex.metrica.DoNotInline

@TargetApi(23)
@DoNotInline
object SubscriptionInfoReader {

    @JvmStatic
    fun getActiveSubscriptions(context: Context): List<SubscriptionInfoModel> {
        // If the helper returns null, orEmpty turns it into an empty list, so callers always get a
        // list.
        return SystemServiceHelper.getFromSystemService(
            { subscriptionManager: SubscriptionManager -> subscriptionManager.activeSubscriptionInfoList },
            context,
            Context.TELEPHONY_SUBSCRIPTION_SERVICE,
            "getting active subcription info list",
            "SubscriptionManager"
        )?.map {
            // On API Q and above, mcc and mnc come through SubscriptionCompat; below that, from
            // the info's own fields. Only a dataRoaming value of 1 counts as roaming.
            SubscriptionInfoModel(
                mcc = if (SystemServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q))
                    SubscriptionCompat.getMcc(it) else it.mcc,
                mnc = if (SystemServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q))
                    SubscriptionCompat.getMnc(it) else it.mnc,
                isDataRoaming = it.dataRoaming == 1,
                carrierName = it.carrierName?.toString()
            )
        }.orEmpty()
    }
}
