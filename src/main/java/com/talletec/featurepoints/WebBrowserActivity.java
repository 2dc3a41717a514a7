/*
 * Shows a web page in a Crosswalk XWalkView under a toolbar with back, forward and done buttons
 * and a title. onCreate looks up the views, attaches a resource client that lets the view follow
 * every link itself, and ties the back and forward buttons to the view's navigation history. It
 * then reads the "url" and "title" extras, shows the title and loads the page. The three view
 * fields are set once in onCreate and are read afterwards by the listeners and by loadUrl.
 */
package com.talletec.featurepoints;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class WebBrowserActivity extends AppCompatActivity
{
	private XWalkView webView;
	private LinearLayout browserFrame;
	private RelativeLayout toolbar;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.external_browser_activity);

		browserFrame = (LinearLayout) this.findViewById (R.id.browserFrame);
		toolbar = (RelativeLayout) browserFrame.findViewById (R.id.browserToolBar);

		webView = (XWalkView) browserFrame.findViewById (R.id.browserWebView);
		// Returning false from shouldOverrideUrlLoading keeps every navigation inside this view;
		// onLoadFinished only passes through to the base class.
		class MyResourceClient extends XWalkResourceClient
		{
			MyResourceClient (XWalkView view)
			{
				super (view);
			}

			@Override
			public void onLoadFinished (XWalkView view, String url)
			{
				super.onLoadFinished (view, url);

			}

			@Override
			public boolean shouldOverrideUrlLoading (XWalkView view, String url)
			{
				return false;
			}
		}
		;

		XWalkResourceClient resourceClient = new MyResourceClient (webView);
		webView.setResourceClient (resourceClient);

		Button backButton = (Button) toolbar.findViewById (R.id.goBackButton);
		Button forwardButton = (Button) toolbar.findViewById (R.id.goForwardButton);
		Button doneButton = (Button) toolbar.findViewById (R.id.doneButton);

		backButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				// Each button moves one step through the history, and only when that step exists,
				// so a tap at either end of the history does nothing.
				if (webView.getNavigationHistory ().canGoBack ())
				{
					webView.getNavigationHistory ().navigate (XWalkNavigationHistory.Direction.BACKWARD, 1);
				}
			}
		});

		forwardButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				if (webView.getNavigationHistory ().canGoForward ())
				{
					webView.getNavigationHistory ().navigate (XWalkNavigationHistory.Direction.FORWARD, 1);
				}
			}
		});

		doneButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				done ();
			}
		});

		// Missing keys fall back to empty strings, so the title can be blank while the page still
		// loads.
		final Bundle extras = this.getIntent ().getExtras ();
		final String url = extras.getString ("url", "");
		final String title = extras.getString ("title", "");

		TextView titleView = (TextView) toolbar.findViewById (R.id.webTitle);
		titleView.setText (title);

		loadUrl (url);
	}


	/**
	 * Passing null content makes the view fetch the address itself; an exception is only logged,
	 * leaving whatever page was already showing.
	 */
	public void loadUrl (String url)
	{
		try
		{
			webView.load (url, null);
		}
		catch (Exception ex)
		{
			Log.e ("ExternalBrowserActivity", "Cannot load url: " + url);
		}
	}

	public void done ()
	{
		this.finish ();
	}
}
