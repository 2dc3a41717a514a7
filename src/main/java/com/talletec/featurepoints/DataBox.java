/*
 * Keeps one shared store of session state that the rest of the app reads and writes: server
 * metadata strings, layout options, point and referral totals, the token, feature tables, hero
 * pages and bar buttons. getInstance creates the store lazily and destroy drops it, so the next
 * getInstance starts again with default field values. The setBlank methods fill it with
 * placeholder content. setSessionVersion records whether the session changed, and callers read
 * that through isReloadOnResume.
 */
package com.talletec.featurepoints;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Holds the app's data. It is a singleton.
public class DataBox
{
	// Meta data
	private String _action;
	private String _ua;
	private String _url;
	private String _show;
	private String _bannerText;
	private String _badges;

	/**
	 * Set by setSessionVersion; it is true only when the latest version differed from the one
	 * stored before it.
	 */
	private boolean reloadOnResume = false;
	private Context context;
	/**
	 * Created lazily by getInstance and cleared by destroy.
	 */
	private static DataBox instance = null;
	private String appListRequestURL;

	private TravelInfo pointsTravelInfo;
	private TravelInfo referralsTravelInfo;
	private FeatureTable[] tables;
	private HeroPage[] heroPages;
	private List<BarButton> barButtons;

	private float heroHeight;
	private float heroWidth;
	private boolean isTablet;
	private int heroCountActual;

	private boolean startWithWebView;
	private String startWithWebViewURL;
	private int startPage;
	private String points;
	private String referrals;
	private String token;
	private String tableData;

	// notification data
	private String notificationAppend;
	private boolean hasNotificationAppend;
	/**
	 * Starts at 0, so the first setSessionVersion call with any other value sets reloadOnResume.
	 */
	private int sessionVersion;

	protected DataBox()
	{
		// Just to suppress instantiation.
	}

	public static DataBox getInstance()
	{
		if (instance == null)
		{
			instance = new DataBox();
		}
		return instance;
	}

	/**
	 * Drops only the static reference. Code still holding the old instance keeps using it, while
	 * the next getInstance builds a new one with default fields.
	 */
	public void destroy()
	{
		instance = null;
	}

	// Getters

	public FeatureTable[] getTables()
	{
		return tables;
	}

	public void setTables(FeatureTable[] tables)
	{
		this.tables = tables;
	}

	public HeroPage[] getHeroPages()
	{
		return heroPages;
	}

	public boolean isStartWithWebView()
	{
		return startWithWebView;
	}

	public String getPoints()
	{
		return points;
	}

	public String getReferrals()
	{
		return referrals;
	}

	public int getStartPage()
	{
		return startPage;
	}

	public String getToken()
	{
		return token;
	}

	public String getStartWithWebViewURL()
	{
		return startWithWebViewURL;
	}

	public float getHeroHeight()
	{
		return heroHeight;
	}

	public List<BarButton> getBarButtons()
	{
		return barButtons;
	}

	public float getHeroWidth()
	{
		return heroWidth;
	}

	public int getHeroCountActual()
	{
		return heroCountActual;
	}

	public String getAppListRequestURL()
	{
		return appListRequestURL;
	}

	public String getTableData()
	{
		return this.tableData;
	}

	// Getters and setters
	public TravelInfo getPointsTravelInfo()
	{
		// When unset, each call returns a new none-type TravelInfo. That object is not stored, so
		// the field stays null.
		if (pointsTravelInfo == null)
			return new TravelInfo(TravelInfo.TravelType.none, "");
		return pointsTravelInfo;
	}

	public TravelInfo getReferralsTravelInfo()
	{
		if (referralsTravelInfo == null)
			return new TravelInfo(TravelInfo.TravelType.none, "");
		return referralsTravelInfo;
	}

	public boolean isTablet()
	{
		return isTablet;
	}

	public void setHeroPages(HeroPage[] heroPages)
	{
		this.heroPages = heroPages;
	}

	public void setPoints(String points)
	{
		this.points = points;
	}

	public void setReferrals(String referrals)
	{
		this.referrals = referrals;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setStartWithWebViewURL(String startWithWebViewURL)
	{
		this.startWithWebViewURL = startWithWebViewURL;
	}

	public void setBarButtons(List<BarButton> barButtons)
	{
		this.barButtons = barButtons;
	}

	public void setHeroHeight(float height)
	{
		this.heroHeight = height;
	}

	public void setHeroWidth(float heroWidth)
	{
		this.heroWidth = heroWidth;
	}

	public void setHeroCountActual(int heroCountActual)
	{
		this.heroCountActual = heroCountActual;
	}

	public void setTablet(boolean isTablet)
	{
		this.isTablet = isTablet;
	}

	public void setAppListRequestURL(String appListRequestURL)
	{
		this.appListRequestURL = appListRequestURL;
	}

	public void setPointsTravelInfo(TravelInfo info)
	{
		this.pointsTravelInfo = info;
	}

	public void setStartWithWebView(boolean startWithWebView)
	{
		this.startWithWebView = startWithWebView;
	}

	public void setReferralsTravelInfo(TravelInfo referralsTravelInfo)
	{
		this.referralsTravelInfo = referralsTravelInfo;
	}

	public void setTableData(String tableData)
	{
		this.tableData = tableData;
	}

	/**
	 * Parses the text as an int. Text that cannot be parsed, including null, which parseInt also
	 * rejects with NumberFormatException, is logged and stored as 0. For example, "3" gives 3 and
	 * "abc" gives 0.
	 */
	public void setStartPage(String startPage)
	{
		int startP = 0;
		try
		{
			startP = Integer.parseInt(startPage);
		}
		catch (NumberFormatException exception)
		{
			Log.e("NumberFormatException", " " + exception.getMessage());
		}
		this.startPage = startP;
	}

	// metadata getters/setters
	public String get_action()
	{
		return _action;
	}

	public void set_action(String _action)
	{
		this._action = _action;
	}

	public String get_ua()
	{
		return _ua;
	}

	public void set_ua(String _ua)
	{
		this._ua = _ua;
	}

	public String get_url()
	{
		return _url;
	}

	public void set_url(String _url)
	{
		this._url = _url;
	}

	public String get_show()
	{
		return _show;
	}

	public void set_show(String _show)
	{
		this._show = _show;
	}

	public String get_bannerText()
	{
		return _bannerText;
	}

	public void set_bannerText(String _bannerText)
	{
		this._bannerText = _bannerText;
	}

	public String get_badges()
	{
		return _badges;
	}

	public void set_badges(String _badges)
	{
		this._badges = _badges;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	// notification append
	public String getNotificationAppend()
	{
		return notificationAppend;
	}

	public void setNotificationAppend(String notificationAppend)
	{
		// The flag is raised whatever the passed text is, even null or empty.
		this.hasNotificationAppend = true;
		this.notificationAppend = notificationAppend;
	}

	public boolean isHasNotificationAppend()
	{
		return hasNotificationAppend;
	}

	public void clearNotificationAppend()
	{
		// Resets the text to an empty string, not to null.
		this.hasNotificationAppend = false;
		this.notificationAppend = "";
	}

	public int getSessionVersion()
	{
		return sessionVersion;
	}

	public void setSessionVersion(int sessionVersion)
	{
		// Compares with the stored version before overwriting it. With 2 stored, a new 3 gives
		// true; a second 3 then gives false.
		if (sessionVersion != this.sessionVersion) this.reloadOnResume = true;
		else this.reloadOnResume = false;
		this.sessionVersion = sessionVersion;
	}

	public boolean isReloadOnResume()
	{
		return reloadOnResume;
	}

	/**
	 * Resets navigation settings and totals to empty values, and leaves tables, hero pages and
	 * hero sizes to setBlankList.
	 */
	public void setBlankLayout()
	{
		this.startWithWebView = false;
		this.startWithWebViewURL = null;
		this.startPage = 0;
		this.points = "";
		this.referrals = "";
		this.pointsTravelInfo = new TravelInfo(TravelInfo.TravelType.none, "");
		this.referralsTravelInfo = new TravelInfo(TravelInfo.TravelType.none, "");
		this.barButtons = new ArrayList<BarButton>();
	}

	/**
	 * Replaces the content with a single table that has no cells and uses the no-network strings
	 * as its header and empty text, and empties the hero section.
	 */
	public void setBlankList(Resources resources)
	{
		FeatureTable errorTable = new FeatureTable();
		errorTable.setTableHeader(resources.getString(R.string.noNetworkTitle));
		errorTable.setTableEmptyText(resources.getString(R.string.noNetworkMessage));
		errorTable.setTableCells(new FeatureCell[0]);
		FeatureTable[] tableArray = { errorTable };

		this.setTables(tableArray);
		this.setHeroPages(new HeroPage[0]);
		heroCountActual = 0;
		heroHeight = 0;
		heroWidth = 0;
	}

	/**
	 * The two calls touch separate fields, so their order does not change the result.
	 */
	public void setBlankData(Resources resources)
	{
		this.setBlankLayout();
		this.setBlankList(resources);
	}

}
