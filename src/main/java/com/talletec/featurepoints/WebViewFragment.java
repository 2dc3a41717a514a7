/*
 * Hosts an Android WebView for the app's reward pages and turns special links that the page
 * navigates to into native actions. The host is expected to set the url, travel type and lock
 * before the view is created. onCreateView then picks a transparent or white background, starts
 * the loading spinner, installs the client and posts the stored token to the url.
 * shouldOverrideUrlLoading tests the link text in a fixed order for tab, native, command, launch,
 * dismiss, store and overlay markers. It forwards most actions to the hosting activity, which must
 * be a HomeActivity because every forwarding helper casts to it.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletec.featurepoints.ui.home.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class WebViewFragment extends Fragment
{
	private WebView webView;
	/**
	 * Last address set or posted; isOtherHost compares the current page's host against it.
	 */
	private String url;
	private View rootView;
	/**
	 * When true, goBack refuses, the initial overlay transparency is skipped and overlayClosed
	 * links load normally.
	 */
	private boolean lock;
	private TravelInfo.TravelType travelType;
	private TextView bannerText;
	private ImageView rotate;
	private LinearLayout rotateLayer;
	/**
	 * Set only by setUrl, and only on an exact match with the fixed points address.
	 */
	private boolean setForID;
	/**
	 * Marks that a store intent was started, so onResume can hide the spinner when the user
	 * returns.
	 */
	private boolean storeOpened;

	public WebViewFragment ()
	{
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate (R.layout.webview, container, false);
		webView = (WebView) rootView.findViewById (R.id.webViewForFragment);
		webView.setWebChromeClient (new WebChromeClient ());
		// An unlocked overlay gets a transparent background so the screen beneath shows through.
		// onPageFinished repeats this choice without the lock test, so a locked overlay also turns
		// transparent once a page finishes.
		if (lock == false && (travelType == TravelInfo.TravelType.overlayUrl || travelType == TravelInfo.TravelType.overlayId))
		{
			rootView.setBackgroundColor (Color.TRANSPARENT);
			webView.setBackgroundColor (Color.TRANSPARENT);
		}
		else
		{
			rootView.setBackgroundColor (Color.WHITE);
			webView.setBackgroundColor (Color.WHITE);
		}
		this.bannerText = (TextView) rootView.findViewById (R.id.bannerText);
		rotate = (ImageView) rootView.findViewById (R.id.rotate);
		this.rotateLayer = (LinearLayout) rootView.findViewById (R.id.bglayout);
		// The spinner runs from creation until onPageFinished calls hideLoading.
		applyAnimation ();


		WebViewClient client = new WebViewClient ()
		{
			@Override
			public void onPageFinished (WebView view, String url)
			{
				super.onPageFinished (view, url);
				if (travelType == TravelInfo.TravelType.overlayUrl || travelType == TravelInfo.TravelType.overlayId)
				{
					rootView.setBackgroundColor (Color.TRANSPARENT);
					view.setBackgroundColor (Color.TRANSPARENT);
				}
				else
				{
					rootView.setBackgroundColor (Color.WHITE);
					view.setBackgroundColor (Color.WHITE);
				}

				hideLoading ();
				view.setVisibility (View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url)
			{
				Log.e ("overrideUrlLoading:", url);

				// A page of another host than the one opened here gets no native action; only its store
				// links still open the store.
				if (isOtherHost (view.getUrl ()) && url.contains ("market://") == false && url.contains ("play.google.com") == false)
				{
					return super.shouldOverrideUrlLoading (view, url);
				}

				// The tab number is read after the last "tab=" and up to the next "&", so a suffix
				// "tab=3&x=1" yields 3. A non-numeric value leaves 0, and the finally block still
				// moves to that tab. There is no return here, so the later tests still run.
				if (url.contains ("tab="))
				{
					int tabTo = 0;
					try
					{
						String tabS = URLDecoder.decode (url.substring (url.lastIndexOf ("tab=") + 4).split ("&")[0], "UTF-8");
						tabTo = Integer.parseInt (tabS);
					}
					catch (NumberFormatException e)
					{
						Log.e ("***", " " + e.getMessage ());
					}
					catch (UnsupportedEncodingException e)
					{
						Log.e ("***", " " + e.getMessage ());
					}
					finally
					{
						moveTab (tabTo);
					}
				}
				// The decoded text after the last "native:" is appended to the fixed overlay base
				// along with "&solo=1&native=1". Links containing overlayClosed are left to their
				// own branch below.
				if (url.contains ("native:") && url.contains ("overlayClosed") == false)
				{
					String partUrl = "";
					try
					{
						partUrl = URLDecoder.decode (url.substring (url.lastIndexOf ("native:") + 7), "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						Log.e ("shouldOverrideUrl", " " + e.getMessage ());
					}
					finally
					{
						final String overlayUrl = "https://rewards-app.example/" + partUrl + "&solo=1&native=1";
						openOverlay (overlayUrl);
					}
				}


				if (url.contains ("command:"))
				{

					// Exit is tested first. badgeText shows the decoded text after the last
					// "text=". The login branches decode everything after the first "apiKey=",
					// including any later parameters.
					if (url.contains ("command://exit"))
					{
						finishMe ();
					}
					else if (url.contains ("badgeText"))
					{
						try
						{
							bannerText.setText (URLDecoder.decode (url.substring (url.lastIndexOf ("text=") + 5), "UTF-8"));
						}
						catch (UnsupportedEncodingException e)
						{
							Log.e ("***", " " + e.getMessage ());
						}
					}
					else if (url.contains ("openURL?urlToOpen"))
					{
						urltoOpen (url);
					}
					else if (url.contains ("fbLogin"))
					{
						String apiKey = "";
						try
						{
							apiKey = URLDecoder.decode (url.substring (url.indexOf ("apiKey=") + 7), "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							Log.e ("***", " " + e.getMessage ());
						}
						finally
						{
							fbLogin (apiKey);
						}
						return true;
					}
					else if (url.contains ("googleplus"))
					{
						String apiKey = "";
						try
						{
							apiKey = URLDecoder.decode (url.substring (url.indexOf ("apiKey=") + 7), "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							Log.e ("***", " " + e.getMessage ());
						}
						finally
						{
							googleplusLogin (apiKey);
						}
						return true;
					}
					// Every command URL is handled by the app, never loaded
					return true;
				}

				else if (url.contains ("launch=email&"))
				{
					sendEmail (url);
					return true;
				}
				else if (url.contains ("launch=sms&to"))
				{
					sendSMS (url);
					return true;
				}
				else if (url.contains ("dismiss=1"))
				{
					dismiss ();
					return true;
				}
				else if (url.contains ("reauthenticate=1"))
				{
					dismiss ();
					return true;
				}
				else if (url.contains ("market://") || url.contains ("play.google.com"))
				{
					// The spinner stays up while the store app opens, and storeOpened lets
					// onResume hide it later. If no app can handle the link, it is hidden at once.
					// The link is never loaded here in either case.
					applyAnimation ();
					rotateLayer.setVisibility (View.VISIBLE);
					Intent browser = new Intent (Intent.ACTION_VIEW);
					browser.setData (Uri.parse (url));
					try
					{
						startActivity (browser);
						storeOpened = true;
					}
					catch (ActivityNotFoundException e)
					{
						Log.e ("***", " " + e.getMessage ());
						hideLoading ();
					}
					return true;
				}
				else if (url.contains ("launch=1"))
				{
					// Hands the link to an outside app without showing the spinner.
					Intent browser = new Intent (Intent.ACTION_VIEW);
					browser.setData (Uri.parse (url));
					try
					{
						startActivity (browser);
					}
					catch (ActivityNotFoundException e)
					{
						Log.e ("***", " " + e.getMessage ());
					}
					return true;
				}

				else if (url.contains ("overlayClosed=1"))
				{
					// A locked fragment returns false, so the WebView loads the link itself and
					// the overlay stays open.
					if (lock)
					{
						return false;
					}
					dismissOverlay ();
					return true;
				}
				else if (url.contains ("dismissOverlay=1"))
				{
					dismissOverlay ();
					return true;
				}

				return super.shouldOverrideUrlLoading (view, url);
			}
		}
		;
		webView.setWebViewClient (client);

		// JavaScript is needed both by the pages and by OpenOverlayJavascript.
		webView.getSettings ().setJavaScriptEnabled (true);

		webView.setVerticalScrollbarOverlay (true);

		// The app marker comes first, followed by the WebView's default agent text.
		String useragent = "FeaturePointsApp";
		useragent += " " + webView.getSettings ().getUserAgentString ();

		webView.getSettings ().setUserAgentString (useragent);

		// With no url yet, nothing loads until travelTo is called. The body is the single form
		// field token=<encoded token>.
		if (url != null)
		{
			String postData = "token=" + encodeToken (DataBox.getInstance ().getToken ());
			webView.postUrl (url, EncodingUtils.getBytes (postData, "UTF-8"));

		}
		return rootView;
	}


	@Override
	public void onResume ()
	{
		super.onResume ();
		if (storeOpened)
		{
			storeOpened = false;
			hideLoading ();
		}
	}

	private void hideLoading ()
	{
		rotateLayer.setVisibility (View.INVISIBLE);
		rotate.setVisibility (View.INVISIBLE);
		rotate.clearAnimation ();
	}

	/**
	 * Hosts are compared without regard to case, so "Shop" and "shop" match. If either address is
	 * missing or has no host, the result is false and every rule in the client applies.
	 */
	private boolean isOtherHost (String pageUrl)
	{
		String host = pageUrl == null ? null : Uri.parse (pageUrl).getHost ();
		return host != null && url != null && host.equalsIgnoreCase (Uri.parse (url).getHost ()) == false;
	}

	/**
	 * String.valueOf turns a null token into the text "null" before it is encoded. The catch
	 * returns the raw token, since UTF-8 is always available.
	 */
	private static String encodeToken (String token)
	{
		try
		{
			return URLEncoder.encode (String.valueOf (token), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return token;
		}
	}

	/**
	 * Only an exact string match sets setForID; the same page with other parameters clears it.
	 */
	public void setUrl (String url)
	{
		if (url.equals ("https://rewards-app.example/feature/points?solo=1&native=1"))
		{
			setForID = true;
		}
		else
		{
			setForID = false;
		}
		this.url = url;

	}

	/**
	 * Returns true when the back press was used inside the page; false leaves the caller to handle
	 * it. A locked fragment never goes back.
	 */
	public boolean goBack ()
	{
		boolean goBack;
		if (webView.canGoBack () && !lock)
		{
			webView.goBack ();
			goBack = true;
		}
		else
		{
			goBack = false;
		}
		return goBack;
	}

	/**
	 * Does nothing before the view exists or for a null address. Updating url also changes which
	 * host isOtherHost treats as its own.
	 */
	public void travelTo (String url)
	{
		if (webView != null && url != null)
		{
			this.url = url;
			String postData = "token=" + encodeToken (DataBox.getInstance ().getToken ());
			webView.postUrl (url, EncodingUtils.getBytes (postData, "UTF-8"));

		}
	}

	/**
	 * Both values are escaped into JavaScript string literals. The JSON is parsed only while
	 * natCallData is still undefined, so later calls keep the tables from the first call while
	 * passing the new ID to showAppOverlay.
	 */
	public void OpenOverlayJavascript (String ID, String tableData)
	{
		final String escapedData = escapeJsString (tableData);
		final String escapedID = escapeJsString (ID);
		final String javascript = "if (typeof natCallData === 'undefined') { var str = '" + escapedData + "'; var natCallData = JSON.parse(str); } " +
									" showAppOverlay(natCallData.tables, \"" + escapedID + "\");";
		webView.loadUrl ("javascript:" + javascript);
	}

	private static String escapeJsString (String value)
	{
		if (value == null)
		{
			return "";
		}
		return value.replace ("\\", "\\\\")
				.replace ("'", "\\'")
				.replace ("\"", "\\\"")
				.replace ("\n", "\\n")
				.replace ("\r", "\\r")
				.replace ("\u2028", "\\u2028")
				.replace ("\u2029", "\\u2029")
				.replace ("<", "\\u003C")
				.replace (">", "\\u003E");
	}

	/**
	 * Turns from 360 to 0 degrees around the image centre, one full turn every 799 ms, restarting
	 * without end. Any running spin is cleared before the new one starts.
	 */
	private void applyAnimation ()
	{
		RotateAnimation anim = new RotateAnimation (360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator (new LinearInterpolator ());
		anim.setDuration (799);
		anim.setRepeatCount (Animation.INFINITE); // Repeat animation infinitely
		anim.setRepeatMode (Animation.RESTART);
		anim.setFillEnabled (true);
		anim.setFillAfter (true); // Needed to keep the result of the animation

		rotate.clearAnimation ();
		rotate.startAnimation (anim);
	}

	private void urltoOpen (String url)
	{
		new CPDialog (getActivity (), url).show ();
	}

	private void finishMe ()
	{
		getActivity ().finish ();
	}

	/**
	 * This and the helpers below cast the hosting activity to HomeActivity, so any other host
	 * throws ClassCastException.
	 */
	private void fbLogin (String action)
	{
		((HomeActivity) this.getActivity ()).fbLogin (action);
	}

	private void googleplusLogin (String action)
	{
		((HomeActivity) this.getActivity ()).googleplusLogin (action);
	}

	private void dismissOverlay ()
	{
		((HomeActivity) this.getActivity ()).dismissOverlay ();
	}

	private void moveTab (int position)
	{
		((HomeActivity) this.getActivity ()).setDrawerItemSelected (position);
	}

	private void openOverlay (final String url)
	{
		((HomeActivity) this.getActivity ()).loadWebView (url, TravelInfo.TravelType.overlayUrl, false, false);
	}

	private void dismiss ()
	{
		((HomeActivity) this.getActivity ()).dismissAndReload ();
	}

	private void sendEmail (String url)
	{
		((HomeActivity) this.getActivity ()).sendEmail (url);
	}

	private void sendSMS (String url)
	{
		((HomeActivity) this.getActivity ()).sendSms (url);
	}

	public boolean isLock ()
	{
		return lock;
	}

	public void setLock (boolean lock)
	{
		this.lock = lock;
	}

	public TravelInfo.TravelType getTravelType ()
	{
		return travelType;
	}

	public void setTravelType (TravelInfo.TravelType travelType)
	{
		this.travelType = travelType;
	}

	public boolean isSetForID ()
	{
		return setForID;
	}
}
