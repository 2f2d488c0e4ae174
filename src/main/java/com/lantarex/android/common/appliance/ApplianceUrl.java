package com.lantarex.android.common.appliance;

import android.net.Uri;

/**
 * Convenience class to encode an endpoint Url.
 */
public class ApplianceUrl {

	enum Endpoint {
		MECH_LIST(0), PORTAL_INFO(1), SUBMIT_ACCESS_KEY(2);

		Endpoint(int code) {
			this.code = code;
		}

		private int code;
	}

	private String url;

	private ApplianceUrl(final Endpoint endpoint, final String url) {
		this.url = url;
	}

	/**
	 * Gets the URL of the endpoint.
	 * 
	 * @return URL of the endpoint.
	 */
	public String getUrl() {
		return this.url;
	}

    static ApplianceUrl submitAccessKeyUrl(final String hostAddress, final String key) {
        return new ApplianceUrl(Endpoint.SUBMIT_ACCESS_KEY, "https://" + hostAddress
                + "/submit_access_key.ns?access_key=" + Uri.encode(key) + "&platform=thin&version=1");
    }
}
