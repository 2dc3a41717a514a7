package com.ironsource.mediationsdk;

// Stand-in for IronSource's banner size (an ad service's SDK that can't be had here).

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();
}
