package io.privonor.sdk;

/**
 * Base of the partner app models; holds the reward levels type.
 */
public abstract class BasePrivonorPartnerApp {

    /**
     * Coins paid once the app has been used for the given seconds.
     */
    public static class RewardLevel {
        public final int level;
        public final long seconds;
        public final long coins;

        public RewardLevel(int level, long seconds, long coins) {
            this.level = level;
            this.seconds = seconds;
            this.coins = coins;
        }
    }
}
