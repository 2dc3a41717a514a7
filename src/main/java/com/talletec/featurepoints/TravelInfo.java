package com.talletec.featurepoints;

import com.talletec.featurepoints.ui.home.HomeActivity;

/**
 * Describes where a tap should lead. ProcessTravel picks a HomeActivity call based on travelType,
 * optionally switching the drawer tab first. A type of none does nothing at all, not even the tab
 * change.
 */
public class TravelInfo {

    private String travelAction;
    private TravelType travelType;
    /**
     * Used only for overlayId, and set only through SetTravelID. It is null until then.
     */
    private String travelID;
    private Boolean changeTab;
    private int tab;

    public TravelInfo(TravelType type, String action)
    {
        travelType = type;
        travelAction = action;
        // The short constructor never switches tabs.
        changeTab = false;
        tab = 0;
    }

    public TravelInfo(TravelType type, String action, Boolean changeTab, int tab) {
        travelType = type;
        travelAction = action;
        this.changeTab = changeTab;
        this.tab = tab;
    }

    public void SetTravelID(String id) {
        travelID = id;
    }

    public void ProcessTravel(HomeActivity home) {

        if (travelType != TravelType.none) {
            // Example: new TravelInfo(push, "a", true, 2) selects drawer item 2, then calls
            // loadWebView("a", push, false, false).
            if (changeTab)
                home.setDrawerItemSelected(tab);

            // overlayUrl and push differ only in the last flag passed to loadWebView: true for
            // overlayUrl, false for push.
            if (travelType == TravelType.overlayUrl)
                home.loadWebView(travelAction, travelType, false, true);
            else if (travelType == TravelType.overlayId)
                home.presentOverlayWebViewWithID(travelID);
            else if (travelType == TravelType.push)
                home.loadWebView(travelAction, travelType, false, false);
            else if (travelType == TravelType.external)
                home.OpenExternalWebPage(travelAction);
        }

    }

    public enum TravelType {
        overlayUrl,
        overlayId,
        push,
        external,
        none
    }
}
