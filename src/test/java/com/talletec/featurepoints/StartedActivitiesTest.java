/*
 * Drives the video player and web browser activities through Robolectric with a "url" extra, plus
 * a "title" extra for the browser. For each one it checks what the views were given and that the
 * close or done button finishes the activity. It then checks how Lib.getItemForQuery picks a value
 * out of a native: command URL by its key.
 */
package com.talletec.featurepoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activities that the page's commands start, and the helpers the commands rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartedActivitiesTest {

    @Test
    public void videoPlayerPlaysTheUrlUntilClosed() {
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("url", "http://v.example/a.mp4")).setup().get();
        VideoView video = a.findViewById(R.id.videoPlayer);
        // The shadow records the URI handed to the VideoView, so these two checks show that setup
        // both loaded the extra's URL and started playback.
        assertEquals("http://v.example/a.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        a.findViewById(R.id.videoCloseButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void browserShowsTheTitleAndUrlUntilDone() {
        WebBrowserActivity a = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent().putExtra("url", "http://b.example/").putExtra("title", "Offer A")).setup().get();
        assertEquals("Offer A", ((TextView) a.findViewById(R.id.webTitle)).getText().toString());
        WebView web = a.findViewById(R.id.browserWebView);
        assertEquals("http://b.example/", shadowOf(web).getLastLoadedUrl());
        // The first click happens while the shadow WebView reports no history, so zero goBack
        // calls shows the button checks canGoBack first. After setCanGoBack(true), the same click
        // gives exactly one call.
        a.findViewById(R.id.goBackButton).performClick();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(true);
        a.findViewById(R.id.goBackButton).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        a.findViewById(R.id.doneButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void queryItemsMatchWholeKeysOnly() {
        String url = "native:openBrowserLink=1&link=http%3A%2F%2Fb&title=T&exitAfterLink=x";
        // The value comes back still percent-encoded, and a key with a trailing "=" finds the same
        // item as the bare key.
        assertEquals("http%3A%2F%2Fb", Lib.getItemForQuery(url, "link"));
        assertEquals("http%3A%2F%2Fb", Lib.getItemForQuery(url, "link="));
        assertEquals("1", Lib.getItemForQuery(url, "openBrowserLink"));
        // "exitAfter" is only a prefix of "exitAfterLink", and "Link=" occurs inside both
        // "openBrowserLink=" and "exitAfterLink=". Both lookups still give the empty string, not
        // null, so only a whole, case-matching key counts.
        assertEquals("", Lib.getItemForQuery(url, "exitAfter"));
        assertEquals("", Lib.getItemForQuery(url, "Link"));
    }
}
