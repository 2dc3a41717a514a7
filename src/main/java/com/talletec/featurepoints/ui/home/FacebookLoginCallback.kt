/*
 * Facebook login callback that holds a HomeActivity and a callback string but ignores success,
 * cancel and error results.
 */
package com.talletec.featurepoints.ui.home

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

class FacebookLoginCallback(
    private val homeActivity: HomeActivity,
    val callback: String
) : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult) {}

    override fun onCancel() {}

    override fun onError(error: FacebookException) {}
}
