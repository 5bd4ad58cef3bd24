// Stand-in for the AppLovin MAX SDK's MaxError (the real SDK ships only as an AAR; see README).
package com.applovin.mediation;

public interface MaxError {

    String getAdLoadFailureInfo();
}
