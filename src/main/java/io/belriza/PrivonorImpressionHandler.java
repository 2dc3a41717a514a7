/*
 * Turns calls on a proxy of a Privonor impression listener into SdkCore ad impressions. On
 * onImpression it reads the app id, placement, type and bidder from the argument through
 * reflection, maps the type to an AdFormat and forwards the impression under the network
 * "privonor". Other interface methods are only logged, and Object's methods run against the
 * manager. All failures are logged rather than thrown, so the listener call always returns
 * normally.
 */
package io.belriza;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy handler for the privonor impression listener interface given as targetClass.
 */
final class PrivonorImpressionHandler implements InvocationHandler {

  private final IntegrationManager manager;
  /**
   * Compared by equality with the declaring class, so only methods declared on this exact
   * interface are treated as impressions, not methods it inherits.
   */
  private final Class<?> targetClass;

  PrivonorImpressionHandler(IntegrationManager manager, Class<?> targetClass) {
    this.manager = manager;
    this.targetClass = targetClass;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    String methodName = method.getName();
    Class<?> returnType = method.getReturnType();
    Class<?> declaringClass = method.getDeclaringClass();
    if (declaringClass.equals(targetClass) && methodName.equals("onImpression") && returnType.equals(Void.TYPE)) {
      try {
        Object impression = args[0];
        Class<?> adapterClass = impression.getClass();
        // All four getters are looked up before any of them is called. A getter missing from the
        // runtime class therefore fails the whole impression, even when its type is valid.
        Method getAppId = adapterClass.getDeclaredMethod("getAppId");
        Method getPlacementId = adapterClass.getDeclaredMethod("getPlacementId");
        Method getType = adapterClass.getDeclaredMethod("getType");
        Method getBidderName = adapterClass.getDeclaredMethod("getBidderName");

        String adUnit = (String) getType.invoke(impression);

        // Without a type the format cannot be chosen, so the event is logged as an error and
        // dropped before the other getters run.
        if (adUnit == null) {
          manager.logger.error("AdUnit is null, Privonor event was invalid");
          return null;
        }

        String bidderName = (String) getBidderName.invoke(impression);
        String placementId = (String) getPlacementId.invoke(impression);
        String appId = (String) getAppId.invoke(impression);

        // 65535 marks no match. Matching is case-sensitive, so "BANNER" gives 0,
        // "VIDEO_INTERSTITIAL" gives 1 and "VIDEO_REWARDED" gives 2, while "banner" in lowercase
        // falls to default.
        char c = 65535;
        switch (adUnit.hashCode()) {
          case -1725954190:
            if (adUnit.equals("VIDEO_REWARDED")) {
              c = 2;
            }
            break;
          case 277858448:
            if (adUnit.equals("VIDEO_INTERSTITIAL")) {
              c = 1;
            }
            break;
          case 1951953708:
            if (adUnit.equals("BANNER")) {
              c = 0;
            }
            break;
          default:
            break;
        }
        switch (c) {
          case 0:
            // Privonor supplies no revenue, so the amount is passed as null and the app id goes in
            // the slot before it.
            if (!manager.sdk.forwardAdImpression(AdFormat.Banner, "privonor", bidderName, placementId, null, null, null, appId, null)) {
              manager.logger.error("Privonor event was invalid");
            }
            break;
          case 1:
            if (!manager.sdk.forwardAdImpression(AdFormat.Interstitial, "privonor", bidderName, placementId, null, null, null, appId, null)) {
              manager.logger.error("Privonor event was invalid");
            }
            break;
          case 2:
            if (!manager.sdk.forwardAdImpression(AdFormat.Rewarded, "privonor", bidderName, placementId, null, null, null, appId, null)) {
              manager.logger.error("Privonor event was invalid");
            }
            break;
          default:
            // Unknown types are logged with their value, and nothing is forwarded.
            manager.logger.error("Privonor event contained invalid ad unit", new DefaultLoggerFieldsBuilder().with("adUnit", adUnit));
            break;
        }
      } catch (Throwable t) {
        // Catches reflection failures and ClassCastExceptions from the String casts, so the
        // listener call still returns normally.
        manager.logger.error("Failed to publish privonor impression event", t);
      }
    } else if (declaringClass.isInterface()) {
      manager.logger.error(
          "Failed to handle class to proxied interface method",
          new DefaultLoggerFieldsBuilder()
              .with("declaringClass", declaringClass.getName())
              .with("methodName", methodName)
              .with("returnType", returnType.getName()));
    } else if (args != null) {
      // Object methods such as hashCode and toString run on the manager; args is null when the
      // method takes no arguments.
      return method.invoke(manager, args);
    } else {
      return method.invoke(manager);
    }
    return null;
  }
}
