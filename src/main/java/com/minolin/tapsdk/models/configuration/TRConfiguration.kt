/*
 * Serializable presentation settings decoded from the page's JSON; every field is nullable with a
 * null default, so any subset of keys decodes and the parts left out stay null.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable

/** How content is presented: a web view frame, the touch rule of the view, and the navigation bar. */
@Serializable
data class TRConfiguration(
    val webview: Webview? = null,
    val view: View? = null,
    val navigationBar: NavigationBar? = null
) {
    @Serializable
    data class Webview(val scrolling: Int? = null, val frame: Frame? = null, val layer: Layer? = null)

    @Serializable
    data class Frame(val x: Float? = null, val y: Float? = null, val width: Float? = null, val height: Float? = null)

    @Serializable
    data class Layer(val cornerRadius: Int? = null)

    /**
     * allowsTouchPassthrough, like Webview.scrolling, is an Int, so the JSON must carry a number
     * there; true or false fails to decode.
     */
    @Serializable
    data class View(val allowsTouchPassthrough: Int? = null)

    @Serializable
    data class NavigationBar(
        val title: String? = null,
        val backgroundColor: String? = null,
        val abandonNavItem: AbandonNavItem? = null
    )

    @Serializable
    data class AbandonNavItem(val title: String? = null, val abandonModal: AbandonModal? = null)

    @Serializable
    data class AbandonModal(
        val message: String? = null,
        val actionTitle: String? = null,
        val dismissTitle: String? = null
    )
}
