// Stand-in for the ad SDK's splash-eye handle (IWMSplashEyeAd); no registry serves that SDK. The app calls none of it.
package com.velrilio.sdk.splash;

public interface IWMSplashEyeAd {
}
