// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served, and a share service is
// not rebuilt here): it keeps what was set and, on show, records itself as the last share shown
// instead of opening a share sheet. A test reads the kept values with get(name) and fires the
// custom button through getCustomerListener().
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

public class OnekeyShare {
	private static OnekeyShare lastShown;
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private View.OnClickListener customerListener;

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public Object get(String name) {
		return params.get(name);
	}

	public View.OnClickListener getCustomerListener() {
		return customerListener;
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		params.put("customerLogo", logo);
		params.put("customerLabel", label);
		customerListener = listener;
	}

	/**
	 * The context is not used at all and no share UI opens, whereas ShareSDK's show uses the
	 * context to open its platform list.
	 */
	public void show(Context context) {
		lastShown = this;
	}
}
