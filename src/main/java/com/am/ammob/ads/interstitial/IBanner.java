package com.am.ammob.ads.interstitial;

import com.am.ammob.ads.BaseBanner;

/**
 * An interstitial banner of the rules.
 */
public class IBanner extends BaseBanner {

	private boolean vast;
	private double asf;

	public void setVast(boolean vast) {
		this.vast = vast;
	}

	public void setASF(double asf) {
		this.asf = asf;
	}
}
