/*
 * Holds one banner's values as plain get/set pairs with no checks. AMBaseWebView reads text,
 * textType and baseUrl to load the banner, levelId to step to the next level when it is not
 * displayed, and refreshRate to time the next load. Company and name go with each stat. The class
 * is Serializable, and every field is a primitive or a String.
 */
package com.am.ammob.ads;

import java.io.Serializable;

/**
 * One banner of the rules, as BannersParser reads it.
 */
public class BaseBanner implements Serializable {

	private int bannerId;
	/**
	 * Passed to Layer.getNextLevelBanner when this banner is not displayed, and sent with each
	 * stat of the banner.
	 */
	private int levelId;
	private int layerId;
	private double weight;
	/**
	 * AMBannerView multiplies this by 1000 for its refresh delay, so 30 waits 30000 ms before it
	 * loads a first-level banner again.
	 */
	private int refreshRate;

	private String name;
	private String company;
	/**
	 * AdReplacer fills this in before each load. With the URL text type it is loaded as an
	 * address; otherwise it is loaded as UTF-8 HTML.
	 */
	private String text;
	/**
	 * Any value other than the URL and DATA_URL ordinals, out-of-range ones included, takes the
	 * plain-data path in loadBanner.
	 */
	private int textType;
	/**
	 * Read only when textType is not URL, as the base of loadDataWithBaseURL.
	 */
	private String baseUrl;

	private int loadType;
	private int clickLoadType;
	private int crossButtonViewMode;
	private int crossButtonSize;
	private int crossButtonPosition;

	private int tiz;
	private double azf;
	private double bzf;

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public int getLayerId() {
		return layerId;
	}

	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Seconds.
	 */
	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * An ordinal of {@link Enums.TextType}.
	 */
	public int getTextType() {
		return textType;
	}

	public void setTextType(int textType) {
		this.textType = textType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	public void setClickLoadType(int clickLoadType) {
		this.clickLoadType = clickLoadType;
	}

	public void setCrossButtonViewMode(int crossButtonViewMode) {
		this.crossButtonViewMode = crossButtonViewMode;
	}

	public void setCrossButtonSize(int crossButtonSize) {
		this.crossButtonSize = crossButtonSize;
	}

	public void setCrossButtonPosition(int crossButtonPosition) {
		this.crossButtonPosition = crossButtonPosition;
	}

	public void setTIZ(int tiz) {
		this.tiz = tiz;
	}

	public void setAZF(double azf) {
		this.azf = azf;
	}

	public void setBZF(double bzf) {
		this.bzf = bzf;
	}
}
