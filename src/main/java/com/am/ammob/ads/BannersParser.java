/*
 * Turns a server JSON response of banner settings into in-memory layers for the ad views. parse
 * reads the top-level flags first, and when the "sm" flag is true it stops there and returns true,
 * leaving layerPool, iLayer and the other fields as the previous call left them. Otherwise it
 * rebuilds the standard banners into layerPool, grouped by layer number, and puts every
 * interstitial into one fresh iLayer. Each banner's text passes through keyword substitution and
 * then the optional AdReplacer. Callers read the results through the getters after parse returns.
 */
package com.am.ammob.ads;

import com.am.ammob.AMLogging;
import com.am.ammob.ads.banner.Banner;
import com.am.ammob.ads.interstitial.IBanner;
import com.am.analytics.helper.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON parser
 * 
 * 
 */
public class BannersParser extends JSONParser {

	// Common tags
	// Coming data
	public final static String SAME = "sm";
	/**
	 * Top-level keys; the "a" and "st" values are copied onto every layer that parse builds.
	 */
	public final static String ACTIVE = "a";
	public final static String BACKGROUND_JOB = "bj";
	public final static String STAT_PROB = "st";
	public final static String WEIGHT = "wt";
	public final static String BANNER = "bs";

	// Standard & Interstitials
	public final static String BANNER_TYPE_STANDARD = "s";
	public final static String BANNER_TYPE_INTERSTITIAL = "i";
	/**
	 * Array of {k, v} objects; every occurrence of k in the banner text is replaced by v before
	 * the AdReplacer runs.
	 */
	public final static String KEYWORD_ARGUMENT = "kwargs";

	public final static String BANNER_ID = "bid";
	public final static String KEY = "k";
	public final static String WORD = "v";
	public final static String NAME = "n";
	public final static String COMPANY = "cn";
	public final static String TEXT = "t";
	public final static String TEXT_TYPE = "tt";
	public final static String BASE_URL = "bu";
	public final static String LEVEL = "lvl";
	public final static String LOAD_TYPE = "lt";
	public final static String CLICK_LOAD_TYPE = "clt";
	public final static String CROSS_BUTTON_VIEW_MODE = "cbvm";
	public final static String CROSS_BUTTON_SIZE = "cbs";
	public final static String CROSS_BUTTON_POSITION = "cbp";
	public final static String AZF = "azf";
	public final static String BZF = "bzf";

	public final static String REFRESH_RATE = "r";
	public final static String FILL_TYPE = "ft";
	public final static String LAYER_NUMBER = "ln";
	public final static String TIZ = "tiz";
	public final static String COMING_TIME = "coming_time";

	// Interstitial only
	public final static String VAST = "vast";
	public final static String ASF = "asf";

	public final static String DATA_UPDATE_RATE = "dur";
	public final static String RULE_VERSION = "rv";

	/**
	 * Values passed as defaults when the response omits a field;
	 * DEFAULT_DATA_UPDATE_RATE_IN_SECONDS also replaces a non-positive rate in getDataUpdateRate.
	 */
	public static final int DEFAULT_TIZ = 3600;
	public static final int DEFAULT_ALLOWED_TIME_IN_MINUTES = 300;
	public static final int DEFAULT_DATA_UPDATE_RATE_IN_SECONDS = 1200;

	// Fields
	protected boolean same;
	protected boolean active;
	protected boolean backgroundJob;
	protected int dataUpdateRate;
	protected String ruleVersion;

	/**
	 * Percent chance that a request, impression or click is reported, since StatListener compares
	 * it with new Random().nextInt(100); 0 reports nothing and 100 or more reports every event.
	 */
	protected int statProb;

	/**
	 * The single interstitial layer, numbered 0; it stays null until the first parse whose "sm"
	 * flag is false.
	 */
	protected Layer iLayer;
	protected LayerPool layerPool;

	protected JSONObject jsonObject;

	protected AdReplacer adReplacer;

	/**
	 * adReplacer may be null, and parse then skips that replacement step; ruleVersion starts empty
	 * so getRuleVersion is non-null before any parse.
	 */
	public BannersParser(AdReplacer adReplacer) {
		this.adReplacer = adReplacer;
		layerPool = new LayerPool();
		ruleVersion = "";
	}

	@Override
	public boolean parse(String data) throws Exception {
		// Replaced on every call, even when "sm" is true, so getJSONObject returns the latest
		// response; malformed text makes the JSONObject constructor throw out of parse.
		jsonObject = new JSONObject(data);

		same = getBoolean(jsonObject, SAME, false);

		// When "sm" is true nothing below runs, so the flags, rates and layers keep the values of
		// the previous parse.
		if (!same) {
			active = getBoolean(jsonObject, ACTIVE, true);
			backgroundJob = getBoolean(jsonObject, BACKGROUND_JOB, true);
			statProb = getInt(jsonObject, STAT_PROB, 0);
			dataUpdateRate = getInt(jsonObject, DATA_UPDATE_RATE, DEFAULT_DATA_UPDATE_RATE_IN_SECONDS);
			ruleVersion = getString(jsonObject, RULE_VERSION, "");

			// Getting banners
			AMLogging.verbose("same: " + same);
			AMLogging.verbose("active: " + active);
			AMLogging.verbose("statProb: " + statProb);
			AMLogging.verbose("dataUpdateRate: " + dataUpdateRate);
			AMLogging.verbose("ruleVersion: " + ruleVersion);

			JSONObject banner = getJSONObject(jsonObject, BANNER);

			// Standard banners
			{
				// The pool is emptied before refilling, so layers from an earlier response don't
				// keep old banners.
				layerPool.clear();

				JSONArray standardBanners = getJSONArray(banner, BANNER_TYPE_STANDARD);
				AMLogging.verbose("STANDARD BANNERS:\n");
				if (standardBanners != null && standardBanners.length() > 0) {

					for (int i = 0; i < standardBanners.length(); i++) {
						JSONObject jsb = getJSONObject(standardBanners, i);

						// Parsing
						int bannerId = getInt(jsb, BANNER_ID, 0);
						// Level groups banners inside a layer; Layer keeps levels in a TreeMap, so
						// next and previous levels follow ascending level number.
						int level = getInt(jsb, LEVEL, 1);

						int refreshRate = getInt(jsb, REFRESH_RATE, 5);
						int fillType = getInt(jsb, FILL_TYPE, 1);
						int textType = getInt(jsb, TEXT_TYPE, 1);
						int loadType = getInt(jsb, LOAD_TYPE, 0);
						int clickLoadType = getInt(jsb, CLICK_LOAD_TYPE, 1);
						int crossButtonViewMode = getInt(jsb, CROSS_BUTTON_VIEW_MODE, 1);
						int crossButtonSize = getInt(jsb, CROSS_BUTTON_SIZE, 100);
						int crossButtonPosition = getInt(jsb, CROSS_BUTTON_POSITION, 0);
						int layerId = getInt(jsb, LAYER_NUMBER, 0);
						int tiz = getInt(jsb, TIZ, DEFAULT_TIZ);

						// Weight is relative within a level: Layer.getMostProbabilityBanner draws
						// a random number below the sum of weights, so weights 1.0 and 3.0 give
						// the second banner a 75% chance.
						double weight = getDouble(jsb, WEIGHT, 1.0);
						double azf = getDouble(jsb, AZF, 0.0);
						double bzf = getDouble(jsb, BZF, 0.0);

						String name = getString(jsb, NAME);
						String company = getString(jsb, COMPANY);
						String text = getString(jsb, TEXT);
						String baseUrl = getString(jsb, BASE_URL);

						{
							JSONArray keyWordArgs = getJSONArray(jsb, KEYWORD_ARGUMENT);
							if (keyWordArgs != null) {
								for (int j = 0; j < keyWordArgs.length(); j++) {
									JSONObject kw = getJSONObject(keyWordArgs, j);
									String key = getString(kw, KEY);
									String word = getString(kw, WORD);
									try {
										// Pairs apply in array order to the already changed text:
										// with text "go {u}" and pairs {u}->"{h}/x" then
										// {h}->"site", the result is "go site/x". A replace that
										// throws, such as one with a null key, is logged and the
										// next pair is tried.
										text = text.replace(key, word);

									} catch (Exception e) {
										AMLogging.err("KWARGS replace error", e);
									}
								}
							}
						}

						if (adReplacer != null) {
							// The flag tells generalReplace whether the text is a URL, by
							// comparing textType with the ordinal of Enums.TextType.URL.
							text = adReplacer.generalReplace(text, textType == Enums.TextType.URL.ordinal());
						}

						// Setting
						Banner sb = new Banner();
						sb.setBannerId(bannerId);
						sb.setLevelId(level);
						sb.setWeight(weight);
						sb.setRefreshRate(refreshRate);
						sb.setFillType(fillType);

						sb.setName(name);
						sb.setCompany(company);
						sb.setText(text);
						sb.setTextType(textType);
						sb.setBaseUrl(baseUrl);

						sb.setLoadType(loadType);
						sb.setClickLoadType(clickLoadType);
						sb.setCrossButtonViewMode(crossButtonViewMode);
						sb.setCrossButtonSize(crossButtonSize);
						sb.setCrossButtonPosition(crossButtonPosition);

						sb.setTIZ(tiz);

						sb.setLayerId(layerId);
						sb.setAZF(azf);
						sb.setBZF(bzf);

						// Banners with the same layer number go into the same Layer; active and
						// statProb are set on it again for each banner, always to the same
						// top-level values.
						Layer layer = layerPool.getCorrespondingLayer(sb.getLayerId());
						layer.setActive(active);
						layer.setStatProb(statProb);
						layer.addBanner(sb);

						AMLogging.verbose("   ==== STANDART  " + (i + 1) + "  ==== " + company + ":" + name);
					}
				} else {
					AMLogging.warn("No standard banners in JSON");
				}
			}

			// Interstitials
			iLayer = new Layer(0);
			iLayer.setActive(active);
			iLayer.setStatProb(statProb);

			{
				JSONArray interstitialBanners = getJSONArray(banner, BANNER_TYPE_INTERSTITIAL);
				AMLogging.verbose("INTERSTITIALS BANNERS:\n");
				if (interstitialBanners != null && interstitialBanners.length() > 0) {
					for (int i = 0; i < interstitialBanners.length(); i++) {
						JSONObject jib = getJSONObject(interstitialBanners, i);

						// Parsing
						boolean vast = getBoolean(jib, VAST, false);

						int bannerId = getInt(jib, BANNER_ID, 0);
						int level = getInt(jib, LEVEL, 1);

						int refreshRate = getInt(jib, REFRESH_RATE, 5);

						// Unlike the standard path, no default value is passed here.
						int textType = getInt(jib, TEXT_TYPE);
						int loadType = getInt(jib, LOAD_TYPE, 0);
						int clickLoadType = getInt(jib, CLICK_LOAD_TYPE, 1);
						int crossButtonViewMode = getInt(jib, CROSS_BUTTON_VIEW_MODE, 1);
						int crossButtonSize = getInt(jib, CROSS_BUTTON_SIZE, 100);
						int crossButtonPosition = getInt(jib, CROSS_BUTTON_POSITION, 0);
						int tiz = getInt(jib, TIZ, DEFAULT_TIZ);

						double weight = getDouble(jib, WEIGHT, 1.0);
						double azf = getDouble(jib, AZF, 0.0);
						double bzf = getDouble(jib, BZF, 0.0);
						double asf = getDouble(jib, ASF, 0.0);

						String name = getString(jib, NAME);
						String company = getString(jib, COMPANY);
						String text = getString(jib, TEXT);
						String baseUrl = getString(jib, BASE_URL);

						{
							JSONArray keyWordArgs = getJSONArray(jib, KEYWORD_ARGUMENT);
							if (keyWordArgs != null) {
								for (int j = 0; j < keyWordArgs.length(); j++) {
									JSONObject kw = getJSONObject(keyWordArgs, j);
									String key = getString(kw, KEY);
									String word = getString(kw, WORD);
									// Same substitution as for standard banners, but with no catch
									// here, so a replace that throws ends parse with that
									// exception.
									text = text.replace(key, word);
								}
							}
						}

						if (adReplacer != null) {
							text = adReplacer.generalReplace(text, textType == Enums.TextType.URL.ordinal());
						}

						IBanner ib = new IBanner();
						ib.setBannerId(bannerId);
						ib.setLevelId(level);
						ib.setWeight(weight);
						ib.setRefreshRate(refreshRate);

						ib.setName(name);
						ib.setCompany(company);
						ib.setText(text);
						ib.setTextType(textType);
						ib.setBaseUrl(baseUrl);

						ib.setLoadType(loadType);
						ib.setClickLoadType(clickLoadType);
						ib.setCrossButtonViewMode(crossButtonViewMode);
						ib.setCrossButtonSize(crossButtonSize);
						ib.setCrossButtonPosition(crossButtonPosition);

						ib.setTIZ(tiz);

						ib.setAZF(azf);
						ib.setBZF(bzf);

						ib.setVast(vast);
						ib.setASF(asf);

						iLayer.addBanner(ib);

						AMLogging.verbose("   ==== INTERSTITIAL  " + (i + 1) + "  ==== " + company + ":" + name);
					}
				} else {
					AMLogging.warn("no Interstitial banners in JSON");
				}
			}
		}
		// true means nothing was rebuilt and the results of the earlier parse are still in place.
		return same;
	}

	public boolean getBackgroundJob() {
		return backgroundJob;
	}

	public void setAdReplacer(AdReplacer adReplacer) {
		this.adReplacer = adReplacer;
	}

	public AdReplacer getAdReplacer() {
		return adReplacer;
	}

	/**
	 * A response may set "dur" to 0 or below; callers then get 1200 seconds instead.
	 */
	public int getDataUpdateRate() {
		return (dataUpdateRate > 0) ? dataUpdateRate : DEFAULT_DATA_UPDATE_RATE_IN_SECONDS;
	}

	public String getRuleVersion() {
		return ruleVersion;
	}

	public boolean isSame() {
		return same;
	}

	public LayerPool getLayerPool() {
		return layerPool;
	}

	public Layer getILayer() {
		return iLayer;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
