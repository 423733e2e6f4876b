package com.yandex.metrica.impl.subscription

/**
 * One active SIM subscription: country and network codes, whether data is roaming, the carrier.
 */
data class SubscriptionInfoModel(
    val mcc: Int?,
    val mnc: Int?,
    val isDataRoaming: Boolean,
    val carrierName: String?
)
