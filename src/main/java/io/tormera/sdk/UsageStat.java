/*
 * Counts of SDK attempts (initializing, showing rewarded, interstitial and banner ads, hiding
 * banners, and claiming rewards), kept as ints and serialized by Gson under snake_case keys. Some
 * fields also accept shorter alternate keys when the JSON is read. Equality, hashing and toString
 * cover all six counters, and the no-argument constructor starts every counter at zero.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class UsageStat {
    /**
     * Gson writes the key initialize_attempt, and when reading it also accepts the key a.
     */
    @SerializedName(value = "initialize_attempt", alternate = {"a"})
    private int initializeAttempt;

    /**
     * Read from show_attempt_rewarded, c or show_attempt, but always written as
     * show_attempt_rewarded.
     */
    @SerializedName(value = "show_attempt_rewarded", alternate = {"c", "show_attempt"})
    private int showRewardedAttempt;

    /**
     * No alternate keys: only this exact key fills the field.
     */
    @SerializedName("show_attempt_interstitial")
    private int showInterstitialAttempt;

    @SerializedName("show_attempt_banner")
    private int showBannerAttempt;

    @SerializedName("hide_attempt_banner")
    private int hideBannerAttempt;

    /**
     * Also read from the key d, and written as claim_reward_attempt.
     */
    @SerializedName(value = "claim_reward_attempt", alternate = {"d"})
    private int claimRewardAttempt;

    public final int getInitializeAttempt() {
        return this.initializeAttempt;
    }

    public final void setInitializeAttempt(int initializeAttempt) {
        this.initializeAttempt = initializeAttempt;
    }

    public final int getShowRewardedAttempt() {
        return this.showRewardedAttempt;
    }

    public final void setShowRewardedAttempt(int showRewardedAttempt) {
        this.showRewardedAttempt = showRewardedAttempt;
    }

    public final int getShowInterstitialAttempt() {
        return this.showInterstitialAttempt;
    }

    public final void setShowInterstitialAttempt(int showInterstitialAttempt) {
        this.showInterstitialAttempt = showInterstitialAttempt;
    }

    public final int getShowBannerAttempt() {
        return this.showBannerAttempt;
    }

    public final void setShowBannerAttempt(int showBannerAttempt) {
        this.showBannerAttempt = showBannerAttempt;
    }

    public final int getHideBannerAttempt() {
        return this.hideBannerAttempt;
    }

    public final void setHideBannerAttempt(int hideBannerAttempt) {
        this.hideBannerAttempt = hideBannerAttempt;
    }

    public UsageStat(int initializeAttempt, int showRewardedAttempt, int showInterstitialAttempt, int showBannerAttempt, int hideBannerAttempt, int claimRewardAttempt) {
        this.initializeAttempt = initializeAttempt;
        this.showRewardedAttempt = showRewardedAttempt;
        this.showInterstitialAttempt = showInterstitialAttempt;
        this.showBannerAttempt = showBannerAttempt;
        this.hideBannerAttempt = hideBannerAttempt;
        this.claimRewardAttempt = claimRewardAttempt;
    }

    /**
     * Each set bit in mask zeroes one argument, in parameter order: 1, 2, 4, 8, 16, 32. For
     * example, mask 5 zeroes initializeAttempt and showInterstitialAttempt.
     */
    public UsageStat(int initializeAttempt, int showRewardedAttempt, int showInterstitialAttempt, int showBannerAttempt, int hideBannerAttempt, int claimRewardAttempt, int mask) {
        // Each counter is tested against its own bit. For example, mask 34 (2 + 32) zeroes
        // showRewardedAttempt and claimRewardAttempt and keeps the other four; bits above 32 have
        // no effect.
        this(((mask & 1) != 0) ? 0 : initializeAttempt, ((mask & 2) != 0) ? 0 : showRewardedAttempt, ((mask & 4) != 0) ? 0 : showInterstitialAttempt, ((mask & 8) != 0) ? 0 : showBannerAttempt, ((mask & 16) != 0) ? 0 : hideBannerAttempt, (mask & 32) != 0 ? 0 : claimRewardAttempt);
    }

    public UsageStat() {
        // 63 is 1+2+4+8+16+32, so every counter is forced to zero; when Gson builds an instance
        // through this constructor, any key missing from the JSON stays at zero.
        this(0, 0, 0, 0, 0, 0, 63);
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UsageStat)) return false;
        UsageStat rhs = (UsageStat) other;
        // Two stats are equal only when all six counters match.
        if (this.initializeAttempt != rhs.initializeAttempt) return false;
        if (this.showRewardedAttempt != rhs.showRewardedAttempt) return false;
        if (this.showInterstitialAttempt != rhs.showInterstitialAttempt) return false;
        if (this.showBannerAttempt != rhs.showBannerAttempt) return false;
        if (this.hideBannerAttempt != rhs.hideBannerAttempt) return false;
        return this.claimRewardAttempt == rhs.claimRewardAttempt;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier hash in field order: counters 1,0,0,0,0,0 give 31^5 = 28629151, and
        // large values wrap around in int arithmetic.
        int result = Integer.hashCode(this.initializeAttempt);
        result = result * 31 + Integer.hashCode(this.showRewardedAttempt);
        result = result * 31 + Integer.hashCode(this.showInterstitialAttempt);
        result = result * 31 + Integer.hashCode(this.showBannerAttempt);
        result = result * 31 + Integer.hashCode(this.hideBannerAttempt);
        result = result * 31 + Integer.hashCode(this.claimRewardAttempt);
        return result;
    }

    @Override
    public String toString() {
        return "UsageStat(" +
                "initializeAttempt=" + this.initializeAttempt + ", " +
                "showRewardedAttempt=" + this.showRewardedAttempt + ", " +
                "showInterstitialAttempt=" + this.showInterstitialAttempt + ", " +
                "showBannerAttempt=" + this.showBannerAttempt + ", " +
                "hideBannerAttempt=" + this.hideBannerAttempt + ", " +
                "claimRewardAttempt=" + this.claimRewardAttempt + ')';
    }
}
