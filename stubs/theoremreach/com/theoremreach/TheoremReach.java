package theoremreach.com.theoremreach;

// Stand-in for TheoremReach's SDK (a survey service that can't be had here): setting it up does nothing; it
// has no surveys to offer.

import android.app.Activity;

public class TheoremReach {

    public static void initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId, Activity activity) {
    }
}
