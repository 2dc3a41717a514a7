/*
 * Turns ad unit events into numeric event codes and hands them, with a JSON payload, to an events
 * manager. The constructor picks the manager from the ad unit, fills one code table for
 * interstitial and one for rewarded video, then builds the init, load, auction, impression and
 * show reporters, each holding this object as its parent. Those reporters call reportEvent, which
 * looks up the code for the ad unit and reporting mode, drops events whose code is -1, merges
 * extra data with the caller's data and logs the result. release drops the extra data provider and
 * the reporters but keeps the tables and the sender.
 */
package com.ironsource.mediationsdk.adunit.events;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.events.BaseEventsManager;
import com.ironsource.mediationsdk.events.EventData;
import com.ironsource.mediationsdk.events.InterstitialEventsManager;
import com.ironsource.mediationsdk.events.RewardedVideoEventsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps ad unit events to event codes per ad unit and reporting mode, sends them,
 * and holds the component reporters that report through it
 */
public final class AdUnitEventReporter {
    
    /**
     * Chooses which column of EventCodes reportEvent sends: MEDIATION takes mediationCode, and any
     * other mode takes providerCode.
     */
    public enum ReportingMode {
        MEDIATION, PROVIDER
    }

    // ----------------------------------------------------------------------------------------
    // class members
    // ----------------------------------------------------------------------------------------

    public Map<AdUnitEvent, EventCodes> interstitialCodes;
    /**
     * Rewarded video counterpart of interstitialCodes; in both tables -1 in a column means the
     * event is not sent in that mode. Both are filled by initMapsCode and are public and mutable,
     * so changing an entry changes what reportEvent sends.
     */
    public Map<AdUnitEvent, EventCodes> rewardedCodes;

    /**
     * Set once in the constructor from the ad unit; every event that survives the code lookup is
     * logged through it.
     */
    public BaseEventsManager eventSender;
    /**
     * Adds per-event data to every payload; it may be null, and release sets it to null, after
     * which only the caller's data is sent.
     */
    public ExtraDataProvider extraDataProvider;
    public IronSource.AD_UNIT adUnit;
    /**
     * Together with adUnit, picks the table and the column that reportEvent reads.
     */
    public ReportingMode mode;

    /**
     * Component reporters all share this object as their parent; they are built in the constructor
     * and cleared by release.
     */
    public InitEventReporter initReporter;
    public LoadEventReporter loadReporter;
    public AuctionEventReporter auctionReporter;
    public ImpressionEventReporter impressionReporter;
    public ShowEventReporter showReporter;

    // ----------------------------------------------------------------------------------------
    // nested classes
    // ----------------------------------------------------------------------------------------

    public final class EventCodes {
        /**
         * Code sent when the parent is in MEDIATION mode, or -1 when the event is not sent in that
         * mode.
         */
        public int mediationCode;
        /**
         * Code sent in any other mode, or -1 when the event is not sent there.
         */
        public int providerCode;

        public EventCodes(int mediationCode, int providerCode) {
            this.mediationCode = mediationCode;
            this.providerCode = providerCode;
        }
    }

    // ----------------------------------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------------------------------

    public AdUnitEventReporter(IronSource.AD_UNIT adUnit, ReportingMode mode, ExtraDataProvider extraDataProvider) {
        this.adUnit = adUnit;
        this.mode = mode;
        this.extraDataProvider = extraDataProvider;

        // Rewarded video and offerwall events go to the rewarded video manager; any other ad unit
        // goes to the interstitial manager.
        if (adUnit.equals(IronSource.AD_UNIT.REWARDED_VIDEO) || adUnit.equals(IronSource.AD_UNIT.OFFERWALL)) {
            eventSender = RewardedVideoEventsManager.getInstance();
        } else {
            eventSender = InterstitialEventsManager.getInstance();
        }

        // Tables are filled before the component reporters are created, so they are in place
        // before any reporter exists.
        initMapsCode();

        initReporter = new InitEventReporter(this);
        loadReporter = new LoadEventReporter(this);
        auctionReporter = new AuctionEventReporter(this);
        impressionReporter = new ImpressionEventReporter(this);
        showReporter = new ShowEventReporter(this);
    }

    // ----------------------------------------------------------------------------------------
    // private methods
    // ----------------------------------------------------------------------------------------

    private void initMapsCode() {
        // Each entry is (mediation code, provider code). For example, interstitial LOAD_AD is 2001
        // in MEDIATION mode and 2002 otherwise, while SESSION_CAPPED is -1 in MEDIATION mode and
        // so is only sent by a provider-mode reporter.
        interstitialCodes = new HashMap<>();

        interstitialCodes.put(AdUnitEvent.INIT_STARTED, new EventCodes(82312, -1));
        interstitialCodes.put(AdUnitEvent.INIT_ENDED, new EventCodes(82313, -1));
        interstitialCodes.put(AdUnitEvent.SESSION_CAPPED, new EventCodes(-1, 2401));
        interstitialCodes.put(AdUnitEvent.PLACEMENT_CAPPED, new EventCodes(2400, -1));
        interstitialCodes.put(AdUnitEvent.AUCTION_REQUEST, new EventCodes(2000, -1));
        interstitialCodes.put(AdUnitEvent.AUCTION_SUCCESS, new EventCodes(2301, -1));
        interstitialCodes.put(AdUnitEvent.AUCTION_FAILED, new EventCodes(2300, -1));
        interstitialCodes.put(AdUnitEvent.AUCTION_REQUEST_WATERFALL, new EventCodes(2310, -1));
        interstitialCodes.put(AdUnitEvent.AUCTION_RESULT_WATERFALL, new EventCodes(2311, -1));
        // INIT_SUCCESS and INIT_FAILED hold -1 in both columns, so reportEvent drops them in
        // either mode; the rewarded table does the same.
        interstitialCodes.put(AdUnitEvent.INIT_SUCCESS, new EventCodes(-1, -1));
        interstitialCodes.put(AdUnitEvent.INIT_FAILED, new EventCodes(-1, -1));
        interstitialCodes.put(AdUnitEvent.SHOW_AD_SUCCESS, new EventCodes(-1, 2202));
        interstitialCodes.put(AdUnitEvent.AD_OPENED, new EventCodes(-1, 2005));
        interstitialCodes.put(AdUnitEvent.AD_CLOSED, new EventCodes(-1, 2204));
        interstitialCodes.put(AdUnitEvent.AD_CLICKED, new EventCodes(-1, 2006));
        interstitialCodes.put(AdUnitEvent.LOAD_AD, new EventCodes(2001, 2002));
        interstitialCodes.put(AdUnitEvent.LOAD_AD_SUCCESS, new EventCodes(2004, 2003));
        interstitialCodes.put(AdUnitEvent.LOAD_AD_FAILED_WITH_REASON, new EventCodes(2110, 2200));
        interstitialCodes.put(AdUnitEvent.LOAD_AD_NO_FILL, new EventCodes(-1, 2213));
        interstitialCodes.put(AdUnitEvent.SHOW_AD, new EventCodes(2100, 2201));
        interstitialCodes.put(AdUnitEvent.SHOW_AD_SUCCESS, new EventCodes(-1, 2202));
        interstitialCodes.put(AdUnitEvent.SHOW_AD_FAILED, new EventCodes(2111, 2203));
        interstitialCodes.put(AdUnitEvent.AD_UNIT_CAPPED, new EventCodes(2303, -1));
        // These troubleshoot entries carry the same code in both columns, so they are sent
        // whatever the mode.
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE, new EventCodes(82010, 82010));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE, new EventCodes(82011, 82011));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, new EventCodes(82040, 82040));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_BIDDING_DATA_MISSING, new EventCodes(82041, 82041));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, new EventCodes(82050, 82050));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_INIT_FAILED, new EventCodes(82051, 82051));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, new EventCodes(82060, 82060));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, new EventCodes(82061, 82061));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, new EventCodes(82070, 82070));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, new EventCodes(82071, 82071));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED, new EventCodes(82074, 82074));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_CLOSED, new EventCodes(82075, 82075));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new EventCodes(82073, 82073));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_INTERNAL_ERROR, new EventCodes(82072, 82072));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR, new EventCodes(88000, 88000));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR, new EventCodes(88001, 88001));
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_AUCTION_SUCCESSFUL_RECOVERY_ERROR, new EventCodes(88002, 88002));
        // Unlike the other troubleshoot entries, this one is sent only in MEDIATION mode.
        interstitialCodes.put(AdUnitEvent.TROUBLESHOOT_NOTIFICATION_ERROR, new EventCodes(82317, -1));

        // Rewarded video table; it has entries the interstitial one lacks, such as AD_REWARDED,
        // AD_STARTED, AD_ENDED, the availability changes and SHOW_AD_CHANCE.
        rewardedCodes = new HashMap<>();

        rewardedCodes.put(AdUnitEvent.INIT_STARTED, new EventCodes(81312, -1));
        rewardedCodes.put(AdUnitEvent.INIT_ENDED, new EventCodes(81313, -1));
        rewardedCodes.put(AdUnitEvent.SESSION_CAPPED, new EventCodes(-1, 1401));
        rewardedCodes.put(AdUnitEvent.PLACEMENT_CAPPED, new EventCodes(1400, -1));
        rewardedCodes.put(AdUnitEvent.AUCTION_REQUEST, new EventCodes(1300, -1));
        rewardedCodes.put(AdUnitEvent.AUCTION_SUCCESS, new EventCodes(1302, -1));
        rewardedCodes.put(AdUnitEvent.AUCTION_FAILED, new EventCodes(1301, -1));
        rewardedCodes.put(AdUnitEvent.AUCTION_REQUEST_WATERFALL, new EventCodes(1310, -1));
        rewardedCodes.put(AdUnitEvent.AUCTION_RESULT_WATERFALL, new EventCodes(1311, -1));
        rewardedCodes.put(AdUnitEvent.INIT_SUCCESS, new EventCodes(-1, -1));
        rewardedCodes.put(AdUnitEvent.INIT_FAILED, new EventCodes(-1, -1));
        rewardedCodes.put(AdUnitEvent.AD_VISIBLE, new EventCodes(-1, 1206));
        rewardedCodes.put(AdUnitEvent.AD_OPENED, new EventCodes(-1, 1005));
        rewardedCodes.put(AdUnitEvent.AD_CLOSED, new EventCodes(-1, 1203));
        rewardedCodes.put(AdUnitEvent.AD_STARTED, new EventCodes(-1, 1204));
        rewardedCodes.put(AdUnitEvent.AD_ENDED, new EventCodes(-1, 1205));
        rewardedCodes.put(AdUnitEvent.AD_CLICKED, new EventCodes(-1, 1006));
        rewardedCodes.put(AdUnitEvent.AD_REWARDED, new EventCodes(-1, 1010));
        // Availability changes are sent in both modes with different codes, for example 1111 in
        // MEDIATION mode and 1207 otherwise for a change to true.
        rewardedCodes.put(AdUnitEvent.AD_AVAILABILITY_CHANGED_TRUE, new EventCodes(1111, 1207));
        rewardedCodes.put(AdUnitEvent.AD_AVAILABILITY_CHANGED_FALSE, new EventCodes(1112, 1208));
        rewardedCodes.put(AdUnitEvent.LOAD_AD, new EventCodes(1000, 1001));
        rewardedCodes.put(AdUnitEvent.LOAD_AD_SUCCESS, new EventCodes(1003, 1002));
        rewardedCodes.put(AdUnitEvent.LOAD_AD_FAILED, new EventCodes(-1, 1200));
        rewardedCodes.put(AdUnitEvent.LOAD_AD_FAILED_WITH_REASON, new EventCodes(1220, 1212));
        rewardedCodes.put(AdUnitEvent.LOAD_AD_NO_FILL, new EventCodes(-1, 1213));
        rewardedCodes.put(AdUnitEvent.SHOW_AD, new EventCodes(1100, 1201));
        rewardedCodes.put(AdUnitEvent.SHOW_AD_CHANCE, new EventCodes(-1, 1209));
        rewardedCodes.put(AdUnitEvent.SHOW_AD_FAILED, new EventCodes(1113, 1202));
        rewardedCodes.put(AdUnitEvent.AD_UNIT_CAPPED, new EventCodes(1303, -1));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE, new EventCodes(81010, 81010));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE, new EventCodes(81011, 81011));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, new EventCodes(81040, 81040));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_BIDDING_DATA_MISSING, new EventCodes(81041, 81041));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, new EventCodes(81050, 81050));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_INIT_FAILED, new EventCodes(81051, 81051));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, new EventCodes(81060, 81060));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, new EventCodes(81061, 81061));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, new EventCodes(81070, 81070));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, new EventCodes(81071, 81071));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED, new EventCodes(81074, 81074));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new EventCodes(81073, 81073));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_CLOSED, new EventCodes(81075, 81075));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new EventCodes(81073, 81073));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new EventCodes(81073, 81073));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_LOAD_FAILED, new EventCodes(81001, 81001));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_INTERNAL_ERROR, new EventCodes(81072, 81072));
        // The adapter bridge and repository errors use codes 88000 and 88001 here as in the
        // interstitial table.
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR, new EventCodes(88000, 88000));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR, new EventCodes(88001, 88001));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOTING_WATERFALL_OVERHEAD, new EventCodes(81318, 81318));
        rewardedCodes.put(AdUnitEvent.TROUBLESHOOT_NOTIFICATION_ERROR, new EventCodes(81317, -1));
    }

    // ----------------------------------------------------------------------------------------
    // implementations
    // ----------------------------------------------------------------------------------------

    public final void reportEvent(AdUnitEvent event, Map<String, Object> data, long timestamp) {
        // -1 doubles as the "do not send" marker: it stays -1 when the ad unit is neither
        // interstitial nor rewarded video (offerwall included), when the event has no entry in the
        // table, or when the chosen column holds -1.
        int dispatchValue = -1;

        try {
            if (IronSource.AD_UNIT.INTERSTITIAL.equals(adUnit) && interstitialCodes.containsKey(event)) {

                EventCodes codes = interstitialCodes.get(event);
                // Example: interstitial SHOW_AD_FAILED gives 2111 in MEDIATION mode and 2203
                // otherwise.
                dispatchValue = ReportingMode.MEDIATION.equals(mode) ? codes.mediationCode : codes.providerCode;

            } else if (IronSource.AD_UNIT.REWARDED_VIDEO.equals(adUnit) && rewardedCodes.containsKey(event)) {

                EventCodes codes = rewardedCodes.get(event);
                // Example: rewarded video LOAD_AD_SUCCESS gives 1003 in MEDIATION mode and 1002
                // otherwise.
                dispatchValue = ReportingMode.MEDIATION.equals(mode) ? codes.mediationCode : codes.providerCode;

            }
        } catch (Exception e) {
            // An exception during the lookup is printed and leaves dispatchValue at -1, so the
            // event is dropped instead of reaching the caller.
            e.printStackTrace();
        }

        // -1 means the event has no code for this ad unit and mode
        if (-1 == dispatchValue) {
            return;
        }

        // A fresh map on each call, so the merge writes into neither the extra data nor the
        // caller's map.
        Map<String, Object> finalData = new HashMap<>();

        if (extraDataProvider != null) {
            Map<String, Object> extraData = extraDataProvider.getExtraData(event);
            finalData.putAll(extraData);
        }

        // Caller data is added after extra data, so on a shared key the caller's value wins; extra
        // data with duration 5 and caller data with duration 9 sends 9.
        if (data != null && !data.isEmpty()) {
            finalData.putAll(data);
        }

        // The merged map becomes the JSON payload, and the timestamp is passed through as given.
        EventData IronLogEvent = new EventData(dispatchValue, timestamp, new JSONObject(finalData));
        eventSender.log(IronLogEvent);
    }

    public final void release() {
        // After release, reportEvent still works but sends no extra data; eventSender, adUnit,
        // mode and the code tables are kept, and reporters already handed out still point to this
        // object.
        extraDataProvider = null;

        auctionReporter = null;
        initReporter = null;
        loadReporter = null;
        impressionReporter = null;
        showReporter = null;
    }
}
