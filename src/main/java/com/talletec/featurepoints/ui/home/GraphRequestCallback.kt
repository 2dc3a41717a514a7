/*
 * Graph request callback that holds a login callback and login result. Its completion handler
 * ignores both the JSON object and the response.
 */
package com.talletec.featurepoints.ui.home

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult

import org.json.JSONObject

class GraphRequestCallback(
    val loginCallback: FacebookLoginCallback,
    val loginResult: LoginResult
) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {}
}
