/*
 * Defines a fixed catalogue of event descriptors as public static EventDetails constants, collects
 * them into the shared ALL_EVENTS set during class initialization, and supplies constructors that
 * turn a descriptor, or a bare name, into an event through UserEventBuilder. The constants are
 * grouped by their first name part: session, tracking, user, registration, login, usage,
 * verification, ad, progression, purchase and payout. Initialization order matters here: the
 * constants are created first, then the empty set, and then the static block fills the set four at
 * a time through UserEventSetHelper. UserEvent keeps no state of its own, and every constructor
 * forwards its arguments unchanged to the superclass.
 */
package io.belriza;

import java.util.HashSet;
import java.util.Set;

/**
 * Extends UserEventBuilder only to add the catalogue and the constructor overloads, so a UserEvent
 * can be passed wherever a UserEventBuilder is expected.
 */
public class UserEvent extends UserEventBuilder {

  /**
   * Every constant follows one rule: the first argument is the other three joined by underscores,
   * and the constant's name is that first argument upper-cased. For example, session, tracking and
   * start give session_tracking_start and SESSION_TRACKING_START. Keeping to this pattern in new
   * constants keeps each name and its parts in agreement.
   */
  public static final EventDetails SESSION_TRACKING_START =
      new EventDetails("session_tracking_start", "session", "tracking", "start");
  public static final EventDetails SESSION_TRACKING_END =
      new EventDetails("session_tracking_end", "session", "tracking", "end");
  public static final EventDetails SESSION_APP_OPEN =
      new EventDetails("session_app_open", "session", "app", "open");
  public static final EventDetails SESSION_APP_INSTALL =
      new EventDetails("session_app_install", "session", "app", "install");
  public static final EventDetails SESSION_APP_LOAD =
      new EventDetails("session_app_load", "session", "app", "load");
  public static final EventDetails SESSION_APP_UPDATE =
      new EventDetails("session_app_update", "session", "app", "update");
  public static final EventDetails SESSION_DEEPLINK_HANDLED =
      new EventDetails("session_deeplink_handled", "session", "deeplink", "handled");
  /**
   * Here the last part keeps its camel case inside the joined string, session_deeplink_notHandled,
   * while the constant name upper-cases it to NOTHANDLED, so the joined string is not always lower
   * case like the others.
   */
  public static final EventDetails SESSION_DEEPLINK_NOTHANDLED =
      new EventDetails("session_deeplink_notHandled", "session", "deeplink", "notHandled");
  /**
   * The five tracking permission outcomes share the tracking and permission parts and differ only
   * in the last part: requested, authorized, denied, restricted and revoked.
   */
  public static final EventDetails TRACKING_PERMISSION_REQUESTED =
      new EventDetails(
          "tracking_permission_requested", "tracking", "permission", "requested");
  public static final EventDetails TRACKING_PERMISSION_AUTHORIZED =
      new EventDetails(
          "tracking_permission_authorized", "tracking", "permission", "authorized");
  public static final EventDetails TRACKING_PERMISSION_DENIED =
      new EventDetails("tracking_permission_denied", "tracking", "permission", "denied");
  public static final EventDetails TRACKING_PERMISSION_RESTRICTED =
      new EventDetails(
          "tracking_permission_restricted", "tracking", "permission", "restricted");
  public static final EventDetails TRACKING_PERMISSION_REVOKED =
      new EventDetails("tracking_permission_revoked", "tracking", "permission", "revoked");
  public static final EventDetails USER_SCREEN_SHOW =
      new EventDetails("user_screen_show", "user", "screen", "show");
  /**
   * USER_NOTIFICATION_SHOW and USER_NOTIFICATION_CLICK are the descriptors that
   * UserNotificationShowEvent and UserNotificationClickEvent pass to their builders.
   */
  public static final EventDetails USER_NOTIFICATION_SHOW =
      new EventDetails("user_notification_show", "user", "notification", "show");
  public static final EventDetails USER_DIALOG_SHOW =
      new EventDetails("user_dialog_show", "user", "dialog", "show");
  public static final EventDetails USER_BUTTON_SHOW =
      new EventDetails("user_button_show", "user", "button", "show");
  public static final EventDetails USER_CARD_SHOW =
      new EventDetails("user_card_show", "user", "card", "show");
  public static final EventDetails USER_BUTTON_CLICK =
      new EventDetails("user_button_click", "user", "button", "click");
  public static final EventDetails USER_NOTIFICATION_CLICK =
      new EventDetails("user_notification_click", "user", "notification", "click");
  public static final EventDetails USER_CARD_CLICK =
      new EventDetails("user_card_click", "user", "card", "click");
  /**
   * Rating uses four separate descriptors, provide plus positive, neutral and negative, so the
   * outcome is carried by which constant is chosen.
   */
  public static final EventDetails USER_RATING_PROVIDE =
      new EventDetails("user_rating_provide", "user", "rating", "provide");
  public static final EventDetails USER_RATING_POSITIVE =
      new EventDetails("user_rating_positive", "user", "rating", "positive");
  public static final EventDetails USER_RATING_NEUTRAL =
      new EventDetails("user_rating_neutral", "user", "rating", "neutral");
  public static final EventDetails USER_RATING_NEGATIVE =
      new EventDetails("user_rating_negative", "user", "rating", "negative");
  /**
   * Registration covers the overall process (start, finish, fail) and three prompts, tos, age and
   * gender. The tos prompt has a show step and the other two have a request step, and each prompt
   * ends in accept or provide, or in decline.
   */
  public static final EventDetails REGISTRATION_PROCESS_START =
      new EventDetails("registration_process_start", "registration", "process", "start");
  public static final EventDetails REGISTRATION_PROCESS_FINISH =
      new EventDetails("registration_process_finish", "registration", "process", "finish");
  public static final EventDetails REGISTRATION_PROCESS_FAIL =
      new EventDetails("registration_process_fail", "registration", "process", "fail");
  public static final EventDetails REGISTRATION_TOS_SHOW =
      new EventDetails("registration_tos_show", "registration", "tos", "show");
  public static final EventDetails REGISTRATION_TOS_ACCEPT =
      new EventDetails("registration_tos_accept", "registration", "tos", "accept");
  public static final EventDetails REGISTRATION_TOS_DECLINE =
      new EventDetails("registration_tos_decline", "registration", "tos", "decline");
  public static final EventDetails REGISTRATION_AGE_REQUEST =
      new EventDetails("registration_age_request", "registration", "age", "request");
  public static final EventDetails REGISTRATION_AGE_PROVIDE =
      new EventDetails("registration_age_provide", "registration", "age", "provide");
  public static final EventDetails REGISTRATION_AGE_DECLINE =
      new EventDetails("registration_age_decline", "registration", "age", "decline");
  public static final EventDetails REGISTRATION_GENDER_REQUEST =
      new EventDetails("registration_gender_request", "registration", "gender", "request");
  public static final EventDetails REGISTRATION_GENDER_PROVIDE =
      new EventDetails("registration_gender_provide", "registration", "gender", "provide");
  public static final EventDetails REGISTRATION_GENDER_DECLINE =
      new EventDetails("registration_gender_decline", "registration", "gender", "decline");
  /**
   * Login has one method-selection step, then two start/finish/fail triples, one for
   * providerauthorization and one for process.
   */
  public static final EventDetails LOGIN_LOGINMETHOD_SELECT =
      new EventDetails("login_loginmethod_select", "login", "loginmethod", "select");
  public static final EventDetails LOGIN_PROVIDERAUTHORIZATION_START =
      new EventDetails(
          "login_providerauthorization_start", "login", "providerauthorization", "start");
  public static final EventDetails LOGIN_PROVIDERAUTHORIZATION_FINISH =
      new EventDetails(
          "login_providerauthorization_finish", "login", "providerauthorization", "finish");
  public static final EventDetails LOGIN_PROVIDERAUTHORIZATION_FAIL =
      new EventDetails("login_providerauthorization_fail", "login", "providerauthorization", "fail");
  public static final EventDetails LOGIN_PROCESS_START =
      new EventDetails("login_process_start", "login", "process", "start");
  public static final EventDetails LOGIN_PROCESS_FINISH =
      new EventDetails("login_process_finish", "login", "process", "finish");
  public static final EventDetails LOGIN_PROCESS_FAIL =
      new EventDetails("login_process_fail", "login", "process", "fail");
  /**
   * Usage has a permission pair, required then grant, and a request with show, accept and decline.
   */
  public static final EventDetails USAGE_PERMISSION_REQUIRED =
      new EventDetails("usage_permission_required", "usage", "permission", "required");
  public static final EventDetails USAGE_PERMISSION_GRANT =
      new EventDetails("usage_permission_grant", "usage", "permission", "grant");
  public static final EventDetails USAGE_REQUEST_SHOW =
      new EventDetails("usage_request_show", "usage", "request", "show");
  public static final EventDetails USAGE_REQUEST_ACCEPT =
      new EventDetails("usage_request_accept", "usage", "request", "accept");
  public static final EventDetails USAGE_REQUEST_DECLINE =
      new EventDetails("usage_request_decline", "usage", "request", "decline");
  /**
   * Verification adds cancel to the start/finish/fail set, plus four intermediate steps in which a
   * number and then a code are each requested and then marked valid.
   */
  public static final EventDetails VERIFICATION_PROCESS_START =
      new EventDetails("verification_process_start", "verification", "process", "start");
  public static final EventDetails VERIFICATION_PROCESS_CANCEL =
      new EventDetails("verification_process_cancel", "verification", "process", "cancel");
  public static final EventDetails VERIFICATION_PROCESS_FINISH =
      new EventDetails("verification_process_finish", "verification", "process", "finish");
  public static final EventDetails VERIFICATION_PROCESS_FAIL =
      new EventDetails("verification_process_fail", "verification", "process", "fail");
  public static final EventDetails VERIFICATION_PROCESS_NUMBERREQUESTED =
      new EventDetails(
          "verification_process_numberrequested", "verification", "process", "numberrequested");
  public static final EventDetails VERIFICATION_PROCESS_NUMBERVALID =
      new EventDetails(
          "verification_process_numbervalid", "verification", "process", "numbervalid");
  public static final EventDetails VERIFICATION_PROCESS_CODEREQUESTED =
      new EventDetails(
          "verification_process_coderequested", "verification", "process", "coderequested");
  public static final EventDetails VERIFICATION_PROCESS_CODEVALID =
      new EventDetails("verification_process_codevalid", "verification", "process", "codevalid");
  /**
   * Ad descriptors cover four formats, offerwall, interstitial, rewarded and banner, each with
   * load, open, close, click and show, plus a single internal success descriptor.
   */
  public static final EventDetails AD_INTERNAL_SUCCESS =
      new EventDetails("ad_internal_success", "ad", "internal", "success");
  public static final EventDetails AD_OFFERWALL_LOAD =
      new EventDetails("ad_offerwall_load", "ad", "offerwall", "load");
  public static final EventDetails AD_OFFERWALL_OPEN =
      new EventDetails("ad_offerwall_open", "ad", "offerwall", "open");
  public static final EventDetails AD_OFFERWALL_CLOSE =
      new EventDetails("ad_offerwall_close", "ad", "offerwall", "close");
  public static final EventDetails AD_OFFERWALL_CLICK =
      new EventDetails("ad_offerwall_click", "ad", "offerwall", "click");
  public static final EventDetails AD_OFFERWALL_SHOW =
      new EventDetails("ad_offerwall_show", "ad", "offerwall", "show");
  public static final EventDetails AD_INTERSTITIAL_LOAD =
      new EventDetails("ad_interstitial_load", "ad", "interstitial", "load");
  public static final EventDetails AD_INTERSTITIAL_OPEN =
      new EventDetails("ad_interstitial_open", "ad", "interstitial", "open");
  public static final EventDetails AD_INTERSTITIAL_CLOSE =
      new EventDetails("ad_interstitial_close", "ad", "interstitial", "close");
  public static final EventDetails AD_INTERSTITIAL_CLICK =
      new EventDetails("ad_interstitial_click", "ad", "interstitial", "click");
  public static final EventDetails AD_INTERSTITIAL_SHOW =
      new EventDetails("ad_interstitial_show", "ad", "interstitial", "show");
  public static final EventDetails AD_REWARDED_LOAD =
      new EventDetails("ad_rewarded_load", "ad", "rewarded", "load");
  public static final EventDetails AD_REWARDED_OPEN =
      new EventDetails("ad_rewarded_open", "ad", "rewarded", "open");
  public static final EventDetails AD_REWARDED_CLOSE =
      new EventDetails("ad_rewarded_close", "ad", "rewarded", "close");
  public static final EventDetails AD_REWARDED_CLICK =
      new EventDetails("ad_rewarded_click", "ad", "rewarded", "click");
  public static final EventDetails AD_REWARDED_SHOW =
      new EventDetails("ad_rewarded_show", "ad", "rewarded", "show");
  public static final EventDetails AD_BANNER_LOAD =
      new EventDetails("ad_banner_load", "ad", "banner", "load");
  public static final EventDetails AD_BANNER_OPEN =
      new EventDetails("ad_banner_open", "ad", "banner", "open");
  public static final EventDetails AD_BANNER_CLOSE =
      new EventDetails("ad_banner_close", "ad", "banner", "close");
  public static final EventDetails AD_BANNER_CLICK =
      new EventDetails("ad_banner_click", "ad", "banner", "click");
  public static final EventDetails AD_BANNER_SHOW =
      new EventDetails("ad_banner_show", "ad", "banner", "show");
  /**
   * Interstitial and rewarded also get start and stop, declared here after the banner group rather
   * than beside their formats. The static block follows declaration order, so these four are added
   * in the calls that come after the banner ones.
   */
  public static final EventDetails AD_INTERSTITIAL_START =
      new EventDetails("ad_interstitial_start", "ad", "interstitial", "start");
  public static final EventDetails AD_INTERSTITIAL_STOP =
      new EventDetails("ad_interstitial_stop", "ad", "interstitial", "stop");
  public static final EventDetails AD_REWARDED_START =
      new EventDetails("ad_rewarded_start", "ad", "rewarded", "start");
  public static final EventDetails AD_REWARDED_STOP =
      new EventDetails("ad_rewarded_stop", "ad", "rewarded", "stop");
  /**
   * Level and quest each have start, finish and fail, with both start constants declared first.
   * Resource sink and source form a separate pair.
   */
  public static final EventDetails PROGRESSION_LEVEL_START =
      new EventDetails("progression_level_start", "progression", "level", "start");
  public static final EventDetails PROGRESSION_QUEST_START =
      new EventDetails("progression_quest_start", "progression", "quest", "start");
  public static final EventDetails PROGRESSION_LEVEL_FINISH =
      new EventDetails("progression_level_finish", "progression", "level", "finish");
  public static final EventDetails PROGRESSION_LEVEL_FAIL =
      new EventDetails("progression_level_fail", "progression", "level", "fail");
  public static final EventDetails PROGRESSION_QUEST_FINISH =
      new EventDetails("progression_quest_finish", "progression", "quest", "finish");
  public static final EventDetails PROGRESSION_QUEST_FAIL =
      new EventDetails("progression_quest_fail", "progression", "quest", "fail");
  public static final EventDetails PROGRESSION_RESOURCE_SINK =
      new EventDetails("progression_resource_sink", "progression", "resource", "sink");
  public static final EventDetails PROGRESSION_RESOURCE_SOURCE =
      new EventDetails("progression_resource_source", "progression", "resource", "source");
  /**
   * The purchase option click and confirm pair mirrors the payout pair below, while purchase
   * success is split into product and subscription.
   */
  public static final EventDetails PURCHASE_OPTION_CLICK =
      new EventDetails("purchase_option_click", "purchase", "option", "click");
  public static final EventDetails PURCHASE_OPTION_CONFIRM =
      new EventDetails("purchase_option_confirm", "purchase", "option", "confirm");
  public static final EventDetails PURCHASE_PRODUCT_SUCCESS =
      new EventDetails("purchase_product_success", "purchase", "product", "success");
  public static final EventDetails PURCHASE_SUBSCRIPTION_SUCCESS =
      new EventDetails("purchase_subscription_success", "purchase", "subscription", "success");
  /**
   * PAYOUT_OPTION_CONFIRM is the last of the 96 constants and is also the last one added in the
   * static block.
   */
  public static final EventDetails PAYOUT_OPTION_CLICK =
      new EventDetails("payout_option_click", "payout", "option", "click");
  public static final EventDetails PAYOUT_OPTION_CONFIRM =
      new EventDetails("payout_option_confirm", "payout", "option", "confirm");

  /**
   * Starts empty and is filled only by the static block below. Java runs static initializers in
   * source order, so every constant above already exists when the block reads it. A constant
   * declared after the block would still be null at that point, and null would be added in its
   * place.
   */
  public static final Set<EventDetails> ALL_EVENTS = new HashSet<>();

  static {
    // UserEventSetHelper.add takes a HashSet and exactly four elements, so the Set-typed field is
    // cast back to the HashSet it was created as. The 96 constants go in as 24 calls of four, in
    // declaration order. A new constant must also be added here to appear in ALL_EVENTS. A lone
    // constant cannot fill a four-argument call, but repeating an element is harmless because
    // HashSet.add leaves an equal element already present in place.
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        SESSION_TRACKING_START,
        SESSION_TRACKING_END,
        SESSION_APP_OPEN,
        SESSION_APP_INSTALL);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        SESSION_APP_LOAD,
        SESSION_APP_UPDATE,
        SESSION_DEEPLINK_HANDLED,
        SESSION_DEEPLINK_NOTHANDLED);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        TRACKING_PERMISSION_REQUESTED,
        TRACKING_PERMISSION_AUTHORIZED,
        TRACKING_PERMISSION_DENIED,
        TRACKING_PERMISSION_RESTRICTED);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        TRACKING_PERMISSION_REVOKED,
        USER_SCREEN_SHOW,
        USER_NOTIFICATION_SHOW,
        USER_DIALOG_SHOW);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        USER_BUTTON_SHOW,
        USER_CARD_SHOW,
        USER_BUTTON_CLICK,
        USER_NOTIFICATION_CLICK);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        USER_CARD_CLICK,
        USER_RATING_PROVIDE,
        USER_RATING_POSITIVE,
        USER_RATING_NEUTRAL);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        USER_RATING_NEGATIVE,
        REGISTRATION_PROCESS_START,
        REGISTRATION_PROCESS_FINISH,
        REGISTRATION_PROCESS_FAIL);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        REGISTRATION_TOS_SHOW,
        REGISTRATION_TOS_ACCEPT,
        REGISTRATION_TOS_DECLINE,
        REGISTRATION_AGE_REQUEST);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        REGISTRATION_AGE_PROVIDE,
        REGISTRATION_AGE_DECLINE,
        REGISTRATION_GENDER_REQUEST,
        REGISTRATION_GENDER_PROVIDE);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        REGISTRATION_GENDER_DECLINE,
        LOGIN_LOGINMETHOD_SELECT,
        LOGIN_PROVIDERAUTHORIZATION_START,
        LOGIN_PROVIDERAUTHORIZATION_FINISH);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        LOGIN_PROVIDERAUTHORIZATION_FAIL,
        LOGIN_PROCESS_START,
        LOGIN_PROCESS_FINISH,
        LOGIN_PROCESS_FAIL);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        USAGE_PERMISSION_REQUIRED,
        USAGE_PERMISSION_GRANT,
        USAGE_REQUEST_SHOW,
        USAGE_REQUEST_ACCEPT);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        USAGE_REQUEST_DECLINE,
        VERIFICATION_PROCESS_START,
        VERIFICATION_PROCESS_CANCEL,
        VERIFICATION_PROCESS_FINISH);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        VERIFICATION_PROCESS_FAIL,
        VERIFICATION_PROCESS_NUMBERREQUESTED,
        VERIFICATION_PROCESS_NUMBERVALID,
        VERIFICATION_PROCESS_CODEREQUESTED);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        VERIFICATION_PROCESS_CODEVALID,
        AD_INTERNAL_SUCCESS,
        AD_OFFERWALL_LOAD,
        AD_OFFERWALL_OPEN);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        AD_OFFERWALL_CLOSE,
        AD_OFFERWALL_CLICK,
        AD_OFFERWALL_SHOW,
        AD_INTERSTITIAL_LOAD);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        AD_INTERSTITIAL_OPEN,
        AD_INTERSTITIAL_CLOSE,
        AD_INTERSTITIAL_CLICK,
        AD_INTERSTITIAL_SHOW);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        AD_REWARDED_LOAD,
        AD_REWARDED_OPEN,
        AD_REWARDED_CLOSE,
        AD_REWARDED_CLICK);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        AD_REWARDED_SHOW,
        AD_BANNER_LOAD,
        AD_BANNER_OPEN,
        AD_BANNER_CLOSE);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        AD_BANNER_CLICK,
        AD_BANNER_SHOW,
        AD_INTERSTITIAL_START,
        AD_INTERSTITIAL_STOP);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        AD_REWARDED_START,
        AD_REWARDED_STOP,
        PROGRESSION_LEVEL_START,
        PROGRESSION_QUEST_START);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        PROGRESSION_LEVEL_FINISH,
        PROGRESSION_LEVEL_FAIL,
        PROGRESSION_QUEST_FINISH,
        PROGRESSION_QUEST_FAIL);
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        PROGRESSION_RESOURCE_SINK,
        PROGRESSION_RESOURCE_SOURCE,
        PURCHASE_OPTION_CLICK,
        PURCHASE_OPTION_CONFIRM);
    // The final call ends on the two payout constants, so every declared constant has been added
    // exactly once by the time class initialization finishes.
    UserEventSetHelper.add(
        (HashSet) ALL_EVENTS,
        PURCHASE_PRODUCT_SUCCESS,
        PURCHASE_SUBSCRIPTION_SUCCESS,
        PAYOUT_OPTION_CLICK,
        PAYOUT_OPTION_CONFIRM);
  }

  /**
   * Each constructor only forwards its arguments to the UserEventBuilder constructor of the same
   * shape, so any checks or defaults come from there; this one passes just the descriptor.
   */
  public UserEvent(EventDetails eventDetails) {
    super(eventDetails);
  }

  /**
   * Attaches a numeric value to the descriptor, always together with its Unit.
   */
  public UserEvent(EventDetails eventDetails, double value, Unit unit) {
    super(eventDetails, value, unit);
  }

  /**
   * These three overloads fill dimensions from dimension1 upward. To set a later dimension alone,
   * a caller passes the earlier ones explicitly.
   */
  public UserEvent(EventDetails eventDetails, String dimension1) {
    super(eventDetails, dimension1);
  }

  public UserEvent(EventDetails eventDetails, String dimension1, String dimension2) {
    super(eventDetails, dimension1, dimension2);
  }

  public UserEvent(EventDetails eventDetails, String dimension1, String dimension2, String dimension3) {
    super(eventDetails, dimension1, dimension2, dimension3);
  }

  /**
   * Combines all three dimensions with a value and its Unit in a single call.
   */
  public UserEvent(EventDetails eventDetails, String dimension1, String dimension2, String dimension3, double value, Unit unit) {
    super(eventDetails, dimension1, dimension2, dimension3, value, unit);
  }

  /**
   * Combines the three dimensions with a Money amount in place of a value and Unit.
   */
  public UserEvent(EventDetails eventDetails, String dimension1, String dimension2, String dimension3, Money money) {
    super(eventDetails, dimension1, dimension2, dimension3, money);
  }

  /**
   * Money with no dimensions.
   */
  public UserEvent(EventDetails eventDetails, Money money) {
    super(eventDetails, money);
  }

  /**
   * Takes a bare name instead of an EventDetails constant, and nothing in this class checks that
   * name against ALL_EVENTS.
   */
  public UserEvent(String name) {
    super(name);
  }
}
