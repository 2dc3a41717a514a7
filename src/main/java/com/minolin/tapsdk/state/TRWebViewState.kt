package com.minolin.tapsdk.state

/** What the page asks of the view that shows its content. */
sealed class TRWebViewState {
    object ShowCloseButton : TRWebViewState()
    object ShowAbandonButton : TRWebViewState()
    object UpdateWebViewDimensions : TRWebViewState()
    object CloseWebView : TRWebViewState()
}
