package com.talletec.featurepoints;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class BarButton
{

	private String buttonIcon;
	private String buttonIconSelected;
	private String buttonText;

	private String buttonActionUrl;

	private boolean useWebView;
	private Drawable icon;
	private Drawable iconSelected;

	public String getButtonIcon()
	{
		return buttonIcon;
	}

	public void setButtonIcon(String buttonIcon, Context context)
	{
		this.buttonIcon = buttonIcon;

		Drawable d = null;

		if (this.getButtonIcon().contains("local://"))
		{
			String resName = this.getButtonIcon().replace("local://", "");
			resName = resName.toLowerCase();
			// getIdentifier returns 0 when no such drawable exists. getDrawable then throws, and
			// the empty catch turns that into a null icon.
			int id = context.getResources().getIdentifier(resName, "drawable",
					context.getPackageName());
			try
			{
				d = context.getResources().getDrawable(id);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				// get() blocks the calling thread until the download finishes.
				d = new ImageDownloader().execute(this.getButtonIcon()).get();
			}
			catch (Exception e)
			{
				Log.e("***","Error getting bar image: "+e.getMessage());
			}
		}
		icon = d;
	}

	public String getButtonIconSelected()
	{
		return buttonIconSelected;
	}

	public void setButtonIconSelected(String buttonIconSelected, Context context)
	{
		this.buttonIconSelected = buttonIconSelected;

		Drawable d = null;

		// Uses the same resolution as setButtonIcon, but stores the result in iconSelected.
		if (this.getButtonIconSelected().contains("local://"))
		{
			String resName = this.getButtonIconSelected().replace("local://", "");
			resName = resName.toLowerCase();
			int id = context.getResources().getIdentifier(resName, "drawable",
					context.getPackageName());
			try
			{
				d = context.getResources().getDrawable(id);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				d = new ImageDownloader().execute(this.getButtonIconSelected()).get();
			}
			catch (Exception e)
			{
				Log.e("***","Error getting bar image: "+e.getMessage());
			}
		}
		iconSelected = d;

	}

	public String getButtonText()
	{
		return buttonText;
	}

	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public String getButtonActionUrl()
	{
		return buttonActionUrl;
	}

	public void setButtonActionUrl(String buttonActionUrl)
	{
		this.buttonActionUrl = buttonActionUrl;
	}

	public boolean isUseWebView()
	{
		return useWebView;
	}

	public void setUseWebView(boolean useWebView)
	{
		this.useWebView = useWebView;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public Drawable getIconSelected()
	{
		return iconSelected;
	}
}
