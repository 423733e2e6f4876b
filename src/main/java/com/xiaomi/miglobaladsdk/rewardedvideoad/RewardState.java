/*
 * Events a rewarded video reports, from loading or failure through the reward to dismissal.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

/** A rewarded-video event as GlobalRewardManagerHolder passes it to its observers. */
public enum RewardState {
    LOADED, FAIL, IMPRESSION, CLICK, DISLIKE, START, COMPLETED, REWARDED, DISMISS
}
