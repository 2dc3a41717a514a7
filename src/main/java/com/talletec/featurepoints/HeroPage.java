/*
 * Model for one hero banner: image URL, loaded drawable, action URL and travel target.
 * downloadImage fetches the URL through ImageDownloader and waits for the result. It then resizes
 * the image to the heroImageWidth and heroImageHeight integer resources.
 */
package com.talletec.featurepoints;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class HeroPage
{
    private String pageImageUrl;
    private Drawable pageImage;
    private String imageActionUrl;
    private TravelInfo travelInfo;

    public String getPageImageUrl() {
        return pageImageUrl;
    }

    public void setPageImageUrl(String pageImageUrl) {
        // A null or empty URL is ignored and the earlier URL is kept.
        if ((pageImageUrl != null) && !pageImageUrl.equals(""))
            this.pageImageUrl = pageImageUrl;
    }

    public void downloadImage(Resources resources)
    {
        if ((pageImageUrl != null) && !pageImageUrl.equals(""))
        {
            pageImage = null;

            try
            {
                // get() blocks the calling thread until the background download finishes. Any
                // failure is logged below and pageImage stays null.
                pageImage = new ImageDownloader().execute(this.getPageImageUrl()).get();
            }
            catch (Exception e)
            {
                Log.e("***", "Error getting hero image: " + e.getMessage());
            }

            int heroWidth = resources.getInteger(R.integer.heroImageWidth);
            int heroHeight = resources.getInteger(R.integer.heroImageHeight);

            // Only a successfully fetched image is resized; on failure the page is left with no
            // image.
            if (pageImage != null)
                pageImage = Lib.resizeDrawable(resources, pageImage, heroWidth, heroHeight);
        }
    }

    public String getImageActionUrl() {
        return imageActionUrl;
    }

    public void setImageActionUrl(String imageActionUrl) {
        this.imageActionUrl = imageActionUrl;
    }

    public Drawable getPageImage() {
        return pageImage;
    }

    public void setPageImage(Drawable pageImage) {
        this.pageImage = pageImage;
    }

    public TravelInfo getTravelInfo() {
        return travelInfo;
    }

    public void setTravelInfo(TravelInfo travelInfo) {
        this.travelInfo = travelInfo;
    }
}
