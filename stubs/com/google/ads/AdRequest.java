// Stand-in for the AdMob SDK's ad request (an ad service, not rebuilt).
package com.google.ads;

public class AdRequest {
}
