package adapi;

// 会发放奖励的广告
public interface RewardListener {
}
