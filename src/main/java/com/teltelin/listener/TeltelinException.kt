/*
 * Defines a closed set of SDK error types, each carrying a fixed or formatted message that is
 * passed to Exception and exposed again through message. Cases without parameters are data
 * objects, so each is a single instance and prints as its own name. The two cases with parameters
 * are data classes that compare by their fields. Because the class is sealed, callers can match
 * every case in an exhaustive when.
 */
package com.teltelin.listener

sealed class TeltelinException(val mMessage: String) : Exception(mMessage) {

    /**
     * Overridden so that message has the non-null type String instead of Exception's nullable one,
     * returning the same text given to the superclass.
     */
    override val message: String
        get() = mMessage

    data object GooglePlayServicesNotIncluded :
        TeltelinException("It seems that you skipped the addition of Google Play Services. " +
                "Please add the \"com.google.android.gms:play-services-ads-identifier:18.0.1\" " +
                "dependency to your project or set a userId during SDK initialization.")


    data object UnsignedApp :
        TeltelinException("Seems like you are on test mode in a signed app")


    data object NotInitialized :
        TeltelinException("SDK is not initialized")


    data object EmptyPlacementId :
        TeltelinException("Empty placement Id")


    data object WrongPlacementId :
        TeltelinException("Wrong placement Id")


    data object ConnectionError :
        TeltelinException("Connection error")


    data object TooManyRequests :
        TeltelinException("You have performed too many load requests.")


    data object MinimumSdkVersion :
        TeltelinException("Teltelin SDK will not run on targets lower than 21.")


    data object WrongApiKey :
        TeltelinException("Wrong api key. Please check https://sdk-vendor.example/dashboard/dev for your application's api key")


    data object NoFill :
        TeltelinException("No fill")


    /**
     * The message embeds id, so an id of "home" gives "Placement home is not loaded".
     */
    data class PlacementUnavailable(val id: String) :
        TeltelinException("Placement $id is not loaded")


    data class InternalError(val type: String, val id: String) :
        TeltelinException("Internal error: $type, id: $id")
}
