/*
 * Receives reward JSON from web scripts through a JavaScript interface, turns it into a RewardItem
 * and adds it to the shared app state's rewards. It then merges in the rewards already cached and
 * writes the whole collection back under one key.
 */
package TR.melvovel;

import TR.core.AppState;
import TR.models.RewardItem;
import TR.calnovan.CacheStore;
import TR.calnovan.Logger;

import android.webkit.JavascriptInterface;

import com.tapr.helpers.JsonHelper;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains the bridge between the app and the web scripts.
 */

public class RewardBridge
{
    /**
     * Maintains the received rewards.
     * @param data the callback data.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onRewardReceived(String data)
    {
        // Null or empty callback data is ignored, leaving state and cache untouched.
        if (data != null && !data.isEmpty())
        {
            try
            {
                JSONObject object = new JSONObject(data);
                RewardItem item = new JsonHelper().fromJson(object, RewardItem.class);
                AppState app = AppState.instance;

                if (item != null)
                {
                    app.rewards.add(item);
                }

                // The cached value is read as the runtime class of the rewards collection, so both
                // sides share a type.
                HashSet<RewardItem> list = CacheStore
                    .get("TR Rewards Key", app.rewards.getClass());

                if (list != null)
                {
                    app.rewards.addAll(list);
                }

                CacheStore.put("TR Rewards Key", app.rewards);
            }
            catch (JSONException e)
            {
                // Malformed JSON is only logged, and the cache is not rewritten.
                Logger.error("onRewardReceived web callback: ", e);
            }
        }
    }
}
