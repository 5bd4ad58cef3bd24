/*
 * Extends the ad callback with one method for granting the user's reward.
 */
package adapi;

// 激励广告的回调：用户获得奖励
public interface RewardAdData extends AdData {
    void onReward();
}
