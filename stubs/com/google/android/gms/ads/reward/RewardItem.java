// Stand-in for the Google Mobile Ads SDK's RewardItem (not served here); the stand-in never rewards.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
