/*
 * Sends one statistics record as a JSON POST. The constructor picks the endpoint from the stat
 * type. send() turns the data map into a JSON object and hands it to StatRequest, a private
 * AMHttpRequest subclass. StatRequest adds a keep-alive header and only logs the outcome, using
 * the outer banner company, name and type.
 */
package com.am.ammob.ads;

import android.content.Context;

import com.am.ammob.AMLogging;
import com.am.analytics.helper.AMHttpRequest;
import com.am.analytics.helper.General;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatSender {
	private Context context;
	private String url;
	private Map<String, Object> data;
	private Enums.StatType statType;
	private String bannerCompany;
	private String bannerName;

	public StatSender(Context context, Enums.StatType statType, Map<String, Object> data, String bannerCompany, String bannerName) {
		this.context = context;
		this.statType = statType;
		this.data = data;
		this.bannerCompany = bannerCompany;
		this.bannerName = bannerName;

		// Only REQUEST, IMPRESSION and CLICK get an endpoint; for any other type url stays null.
		switch (statType) {
		case REQUEST:
			url = General.getRequestUrl(context);
			break;
		case IMPRESSION:
			url = General.getImpressionUrl(context);
			break;
		case CLICK:
			url = General.getClickUrl(context);
			break;
		default:
			break;
		}
	}

	public void send() {
		new StatRequest(context, url, getSendData()).request();
	}

	/**
	 * Each entry is put separately, so a value the JSONObject rejects is logged and skipped while
	 * the rest are still sent; a map from StatListener.getStatData, for instance, becomes
	 * {"app_id":…, "level":2, …}.
	 */
	private String getSendData() {
		JSONObject jsonObject = new JSONObject();
		Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {
				AMLogging.err("Couldn't put '" + value + "' to '" + key + "'", e);
			}
		}
		return jsonObject.toString();
	}

	/**
	 * Inner, non-static class whose log lines read bannerCompany, bannerName and statType from the
	 * enclosing StatSender; its own data field holds the JSON string, not the map.
	 */
	private class StatRequest extends AMHttpRequest {
		private String data;

		public StatRequest(Context context, String url, String data) {
			super(context, url);
			this.data = data;
		}

		@Override
		public void request() {
			AMLogging.trace("SEND " + bannerCompany + ":" + bannerName + " " + statType + ". URL: " + url + ", DATA: " + data);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Connection", "keep-alive");
			sendPost(data, headers);
		}

		@Override
		protected void onSuccess(String response) {
			AMLogging.trace("*** SUCCESSFULLY SEND " + bannerCompany + ":" + bannerName + " " + statType + " ***.");
		}

		@Override
		protected void onError(AMHttpRequest.Error error, Exception e) {
			AMLogging.err("*** COULDN'T SEND " + bannerCompany + ":" + bannerName + " " + statType + " ***. Error Message: " + e.getMessage());
		}

		@Override
		protected void onRetryAttemptsFinished() {
			AMLogging.warn("Attempts to send " + bannerCompany + ":" + bannerName + " " + statType + " are finished ***.");
		}
	}
}
