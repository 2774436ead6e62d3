package com.am.ammob.ads.banner;

import com.am.ammob.ads.BaseBanner;

/**
 * A standard banner of the rules.
 */
public class Banner extends BaseBanner {

	private int fillType;

	public void setFillType(int fillType) {
		this.fillType = fillType;
	}
}
