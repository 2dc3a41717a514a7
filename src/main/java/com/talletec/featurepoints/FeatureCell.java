/*
 * Carries the data of one feature entry: text fields, an image URL, point and referral values kept
 * as strings, display flags, a sort order, and the TravelInfo that AppCell processes when the
 * entry is tapped. The cell views read it through the getters. Its only logic is
 * setRoundImageCorners, which converts a string flag into a boolean.
 */
package com.talletec.featurepoints;

public class FeatureCell
{
		
	private String cellType;
	private String cellTitle;
	private String cellSubTitle;
	private String cellText;
	private String cellImage;
	private String cellID;
	private String underImageText;
	private String verticalAlign;
	/**
	 * Kept as text. AppCell only prefixes "+ " before showing it, so any formatting must already
	 * be in the string.
	 */
	private String pointsValue;
	private String referralValue;
	private String cellActionUrl;
	private boolean roundImageCorners;
	private boolean overlay;
	private boolean whiteIcon;
	private int order;
	/**
	 * AppCell reads this on touch release to carry out the cell's action.
	 */
	private TravelInfo travelInfo;

	public String getCellType()
	{
		return cellType;
	}
	
	public void setCellType(String cellType)
	{
		this.cellType = cellType;
	}

	public String getCellTitle()
	{
		return cellTitle;
	}
	
	public void setCellTitle(String cellTitle)
	{
		this.cellTitle = cellTitle;
	}
	
	public String getCellSubTitle()
	{
		return cellSubTitle;
	}
	
	public void setCellSubTitle(String cellSubTitle)
	{
		this.cellSubTitle = cellSubTitle;
	}
	
	public String getCellText()
	{
		return cellText;
	}
	
	public void setCellText(String cellText)
	{
		this.cellText = cellText;
	}
	
	public String getCellImage()
	{
		return cellImage;
	}
	
	public void setCellImage(String cellImage)
	{
		this.cellImage = cellImage;
	}

	public String getUnderImageText()
	{
		return underImageText;
	}
	
	public void setUnderImageText(String underImageText)
	{
		this.underImageText = underImageText;
	}
	
	public String getVerticalAlign()
	{
		return verticalAlign;
	}
	
	public void setVerticalAlign(String verticalAlign)
	{
		this.verticalAlign = verticalAlign;
	}

	public String getPointsValue()
	{
		return pointsValue;
	}

	public void setPointsValue(String pointsValue)
	{
		this.pointsValue = pointsValue;
	}
	
	public String getReferralValue()
	{
		return referralValue;
	}

	public void setReferralValue(String referralValue)
	{
		this.referralValue = referralValue;
	}
	
	public String getCellActionUrl()
	{
		return cellActionUrl;
	}
	
	public void setCellActionUrl(String cellActionUrl)
	{
		this.cellActionUrl = cellActionUrl;
	}
	
	public boolean roundImageCorners()
	{
		return roundImageCorners;
	}
	
	/**
	 * Only the exact string "1" sets the flag; "0", "true" and " 1" all clear it. The argument
	 * must not be null, because equals is called on it.
	 */
	public void setRoundImageCorners(String roundImageCorners)
	{
		if(roundImageCorners.equals("1"))
		{
			this.roundImageCorners = true;
		}
		else
		{
			this.roundImageCorners = false;
		}
	}

	public boolean isOverlay()
	{
		return overlay;
	}

	public void setOverlay(boolean overlay)
	{
		this.overlay = overlay;
	}

	public boolean isWhiteIcon()
	{
		return whiteIcon;
	}

	public void setWhiteIcon(boolean whiteIcon)
	{
		this.whiteIcon = whiteIcon;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public TravelInfo getTravelInfo()
	{
		return travelInfo;
	}

	public void setTravelInfo(TravelInfo travelInfo)
	{
		this.travelInfo = travelInfo;
	}

	public String getCellID()
	{
		return cellID;
	}

	public void setCellID(String cellID)
	{
		this.cellID = cellID;
	}

}
