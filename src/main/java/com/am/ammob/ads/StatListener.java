package com.am.ammob.ads;

import android.content.Context;

import com.am.ammob.AMLogging;
import com.am.analytics.ANStorage;
import com.am.analytics.helper.General;
import com.am.analytics.info.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Abstract class provide statistics information to servers
 * 
 * By the term "statistics" here is the information about number of ad requests,
 * impressions, clicks on
 * 
 * Standart & Interstitial & Video ads.
 * 
 * 
 */
public abstract class StatListener implements AdListener {

	public static final int STANDART_BANNER_ID = 0;
	public static final int INTERSTITIALS_BANNER_ID = 1;
	public static final int VIDEO_BANNER_ID = 2;

	protected Context context;
	protected AMBaseWebView amBaseWebView;
	protected String country;

	public StatListener(Context context, AMBaseWebView amBaseWebView) {
		this.context = context;
		this.amBaseWebView = amBaseWebView;

		country = "";
	}

	@Override
	public void onAdRequested() {
		if (amBaseWebView.getCurrentBanner() == null) {
			AMLogging.err("amBaseWebView.getCurrentBanner() == null");
		} else {
			String company = amBaseWebView.getCurrentBanner().getCompany();
			String name = amBaseWebView.getCurrentBanner().getName();

			AMLogging.debug(amBaseWebView.getLogPrefix() + " ***** AD REQUESTED ***** " + company + ":" + name);
			int statProb = amBaseWebView.getLayer().getStatProb();
			// statProb is a percentage. nextInt(100) gives 0 to 99, so 0 never sends, 100 or more
			// always sends, and 30 sends about 30% of requests. Each event is sampled on its own.
			int rnd = new Random().nextInt(100);
			if (rnd < statProb) {
				sendStat(Enums.StatType.REQUEST);
			}
		}
	}

	@Override
	public void onAdRequestError(String error) {
		String company = amBaseWebView.getCurrentBanner().getCompany();
		String name = amBaseWebView.getCurrentBanner().getName();

		AMLogging.debug(amBaseWebView.getLogPrefix() + " ***** BANNER REQUEST ERROR ***** " + company + ":" + name
				+ ". Error: " + error);
	}

	@Override
	public void onAdLoaded() {
		String company = amBaseWebView.getCurrentBanner().getCompany();
		String name = amBaseWebView.getCurrentBanner().getName();

		AMLogging.debug(amBaseWebView.getLogPrefix() + " ***** BANNER HAS LOADED ***** " + company + ":" + name);
	}

	@Override
	public void onAdDisplayed() {
		String company = amBaseWebView.getCurrentBanner().getCompany();
		String name = amBaseWebView.getCurrentBanner().getName();

		AMLogging.debug(amBaseWebView.getLogPrefix() + " ***** AD DISPLAYED ***** " + company + ":" + name);
		int statProb = amBaseWebView.getLayer().getStatProb();
		int rnd = new Random().nextInt(100);
		if (rnd < statProb) {
			sendStat(Enums.StatType.IMPRESSION);
		}
	}

	@Override
	public void onAdNotDisplayed() {
		String company = amBaseWebView.getCurrentBanner().getCompany();
		String name = amBaseWebView.getCurrentBanner().getName();

		AMLogging.debug(amBaseWebView.getLogPrefix() + " ***** IMPRESSION ERROR ***** " + company + ":" + name);
	}

	@Override
	public void onAdClicked() {
		String company = amBaseWebView.getCurrentBanner().getCompany();
		String name = amBaseWebView.getCurrentBanner().getName();

		AMLogging.debug(amBaseWebView.getLogPrefix() + " ***** AD CLICKED ***** " + company + ":" + name);
		int statProb = amBaseWebView.getLayer().getStatProb();
		int rnd = new Random().nextInt(100);
		if (rnd < statProb) {
			sendStat(Enums.StatType.CLICK);
		}
	}

	/**
	 * Sends statistics of the specified type to the server.
	 * 
	 * @param statType
	 *            type of tracked statistics (request, impression or click)
	 */
	public abstract void sendStat(Enums.StatType statType);

	/**
	 * Helper method. Creates Map object with keys and data, which sends to
	 * server.
	 * 
	 * @param statType
	 *            type of tracked statistics
	 * @param bannerCompany
	 *            name of company from data of received Banner (JSON response)
	 * @param bannerName
	 *            name of banner from data of received Banner (JSON response)
	 * @param layer
	 *            number of layer
	 * @param levelId
	 *            level of banner
	 * @return
	 */
	protected Map<String, Object> getStatData(Context context, Enums.StatType statType, String bannerCompany,
			String bannerName, int layer, int levelId) {
		// Passes a null click type, so the result never has "click_type".
		return getStatData(context, statType, bannerCompany, bannerName, layer, levelId, null);
	}

	/**
	 * Helper method. Creates Map object with keys and data, which sends to
	 * server.
	 *
	 * @param statType
	 *            type of tracked statistics
	 * @param bannerCompany
	 *            name of company from data of received Banner (JSON response)
	 * @param bannerName
	 *            name of banner from data of received Banner (JSON response)
	 * @param layer
	 *            number of layer
	 * @param levelId
	 *            level of banner
	 * @param clickType
	 *            click type, added only for click statistics
	 * @return
	 */
	protected Map<String, Object> getStatData(Context context, Enums.StatType statType, String bannerCompany,
			String bannerName, int layer, int levelId, Enums.ClickType clickType) {
		Map<String, Object> result = new HashMap<String, Object>();

		String appId = General.getAppId(context);
		// The country is read from storage only while the cached value is null or empty. Once a
		// non-empty value is found it is reused for later stats.
		if (country == null || country.length() == 0) {
			country = ANStorage.getCountry(context);
		}
		// Filling
		result.put("app_id", appId);
		result.put("uniq_id", DeviceInfo.getAndroidId(context));
		result.put("country", country);
		result.put("company", bannerCompany);
		result.put("name", bannerName);
		result.put("sdk", "3.7");
		result.put("level", levelId);
		result.put("layer", layer);
		// "click_type" is added only for CLICK events that have a type. It is sent as the enum
		// ordinal, so reordering ClickType changes the numbers the server receives.
		if(statType == Enums.StatType.CLICK) {
			if(clickType != null) {
				result.put("click_type", clickType.ordinal());
			}
		}
		return result;
	}
}
