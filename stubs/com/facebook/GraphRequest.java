package com.facebook;

// Stand-in for Facebook's Graph API request (a sign-in service's SDK that can't be had here).

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
