/*
 * Holds the SdkCore and its logger together with one flag per integration, and connects ad-network
 * SDKs to the core. initIronSource registers a proxy ImpressionDataListener with IronSource. The
 * proxy maps each impression's ad unit to an AdFormat and forwards it to sdk.forwardAdImpression
 * with its revenue in USD. The nested BannerViewCacheAdapter keeps static state copied from a
 * wrapped banner-view cache, so that a banner load can be reported to the core before it is passed
 * on to that cache. The proxy handlers elsewhere in the package read the public logger and sdk
 * fields.
 */
package io.belriza;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;

public class IntegrationManager {

  /**
   * Copied from sdk.logger, so it is the same logger the core itself uses.
   */
  public final Logger logger;
  public final SdkCore sdk;
  /**
   * All flags start false. Within this class, only ironSourceInitialized is read and set, and that
   * happens in initIronSource.
   */
  public boolean privonorInitialized;
  public boolean unityInitialized;
  public boolean ironSourceInitialized;
  public boolean firebaseInitialized;
  public boolean adInitialized;
  public boolean bannerInitialized;
  public boolean rewardedInitialized;

  public IntegrationManager(SdkCore sdk) {
    this.logger = sdk.logger;
    this.sdk = sdk;

    this.privonorInitialized = false;
    this.unityInitialized = false;
    this.ironSourceInitialized = false;
    this.firebaseInitialized = false;
    this.adInitialized = false;
    this.bannerInitialized = false;
    this.rewardedInitialized = false;
  }

  /**
   * Sets the private static LOG field of Unity's ReflectionHelper to true through reflection. If
   * the class or field is absent or cannot be accessed, the caller gets a RuntimeException.
   */
  public static void enableUnityJavaProxyDebugging() {
    Class<?> reflectionHelperClass;
    try {
      reflectionHelperClass = Class.forName("com.unity3d.player.ReflectionHelper");
      final Field logField = reflectionHelperClass.getDeclaredField("LOG");
      logField.setAccessible(true);
      logField.set(null, true);
      new ConsoleLogger().info("UnityJavaProxy debugging was successfully enabled");
    } catch (final ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
      throw new RuntimeException("Could not set ReflectionHelper.LOG to true", e);
    }
  }

  /**
   * Returns null on success or when the integration was already set up; otherwise it returns the
   * Throwable that stopped setup, after logging it.
   */
  public Throwable initIronSource(String userId) {
    // The flag is set under the lock before any work begins, so concurrent or repeated calls
    // return at once. An attempt that fails still leaves the flag true, so a later call does not
    // retry.
    synchronized (this) {
      if (ironSourceInitialized) {
        return null;
      }
      ironSourceInitialized = true;
    }

    try {
      if (userId != null) {
        // setUserId is only called when a user id is given; the listener is registered either way.
        Method setUserIdMethod = IronSource.class.getDeclaredMethod("setUserId", String.class);
        setUserIdMethod.invoke(null, userId);
      }

      Method setImpressionDataMethod = IronSource.class.getDeclaredMethod("setImpressionDataListener", ImpressionDataListener.class);
      Class<?>[] impressionDataListenerClasses = new Class<?>[]{ImpressionDataListener.class};
      // Both IronSource methods are static, so they are invoked with a null receiver.
      setImpressionDataMethod.invoke(
          null,
          Proxy.newProxyInstance(
              ImpressionDataListener.class.getClassLoader(),
              impressionDataListenerClasses,
              new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                  String methodName = method.getName();
                  Class<?> returnType = method.getReturnType();
                  Class<?> declaringClass = method.getDeclaringClass();
                  // Only onImpressionSuccess with a void return is treated as an impression; the
                  // branches after it cover the listener's other methods and Object's methods.
                  if (declaringClass.equals(ImpressionDataListener.class)
                      && methodName.equals("onImpressionSuccess")
                      && returnType.equals(Void.TYPE)) {
                    try {
                      Object impressionData = args[0];
                      Class<?> adapterClass = impressionData.getClass();

                      // getDeclaredMethod finds only methods declared directly on the runtime
                      // class of the impression data. If any of the seven is missing, the
                      // NoSuchMethodException is caught and logged below, and no impression is
                      // sent.
                      Method getAdUnit = adapterClass.getDeclaredMethod("getAdUnit");
                      Method getAdNetwork = adapterClass.getDeclaredMethod("getAdNetwork");
                      Method getPlacement = adapterClass.getDeclaredMethod("getPlacement");
                      Method getAb = adapterClass.getDeclaredMethod("getAb");
                      Method getSegmentName = adapterClass.getDeclaredMethod("getSegmentName");
                      Method getInstanceName = adapterClass.getDeclaredMethod("getInstanceName");
                      Method getRevenue = adapterClass.getDeclaredMethod("getRevenue");

                      String adUnit = (String) getAdUnit.invoke(impressionData);
                      // A null ad unit stops processing before the remaining getters are called,
                      // and nothing is forwarded.
                      if (adUnit == null) {
                        logger.warn("AdUnit is null. Are you testing?");
                        return null;
                      }

                      String adNetwork = (String) getAdNetwork.invoke(impressionData);
                      String placement = (String) getPlacement.invoke(impressionData);
                      String ab = (String) getAb.invoke(impressionData);
                      String segmentName = (String) getSegmentName.invoke(impressionData);
                      String instanceName = (String) getInstanceName.invoke(impressionData);
                      Double revenueObj = (Double) getRevenue.invoke(impressionData);
                      // A null revenue is counted as 0, so the event is still forwarded, with a
                      // zero USD amount.
                      double revenue = revenueObj != null ? revenueObj.doubleValue() : 0d;

                      // 65535 serves as a no-match marker. Each hash case is confirmed with
                      // equals, so "banner" gives 0, "interstitial" gives 1 and "rewarded_video"
                      // gives 2. Any other string, including one that shares a hash, keeps 65535
                      // and falls to default.
                      char c = 65535;
                      switch (adUnit.hashCode()) {
                        case -1396342996:
                          if (adUnit.equals("banner")) {
                            c = 0;
                          }
                          break;
                        case -1364000502:
                          if (adUnit.equals("rewarded_video")) {
                            c = 2;
                          }
                          break;
                        case 604727084:
                          if (adUnit.equals("interstitial")) {
                            c = 1;
                          }
                          break;
                      }
                      switch (c) {
                        case 0:
                          // forwardAdImpression reports a rejected event by returning false, which
                          // is logged but not thrown. The argument before the Money value is null
                          // for IronSource.
                          if (!sdk.forwardAdImpression(AdFormat.Banner, "ironsource", adNetwork, placement, ab, segmentName, instanceName, null, new Money(revenue, "USD"))) {
                            logger.error("Ironsource event was invalid");
                          }
                          break;
                        case 1:
                          if (!sdk.forwardAdImpression(AdFormat.Interstitial, "ironsource", adNetwork, placement, ab, segmentName, instanceName, null, new Money(revenue, "USD"))) {
                            logger.error("Ironsource event was invalid");
                          }
                          break;
                        case 2:
                          if (!sdk.forwardAdImpression(AdFormat.Rewarded, "ironsource", adNetwork, placement, ab, segmentName, instanceName, null, new Money(revenue, "USD"))) {
                            logger.error("Ironsource event was invalid");
                          }
                          break;
                        default:
                          logger.error("Ironsource event contained invalid ad unit", new DefaultLoggerFieldsBuilder().with("adUnit", adUnit));
                          break;
                      }
                    } catch (Throwable throwable) {
                      logger.error("Failed to publish impression event", throwable);
                    }
                  } else if (declaringClass.isInterface()) {
                    // Listener methods other than onImpressionSuccess are only logged, and the
                    // proxy returns null for them.
                    logger.error(
                        "Failed to handle class to proxied interface method",
                        new DefaultLoggerFieldsBuilder()
                            .with("declaringClass", declaringClass.getName())
                            .with("methodName", methodName)
                            .with("returnType", returnType.getName()));
                  } else if (args != null) {
                    // Object methods such as hashCode and toString reach this point with a
                    // non-interface declaring class, and run on the enclosing manager.
                    return method.invoke(IntegrationManager.this, args);
                  } else {
                    return method.invoke(IntegrationManager.this);
                  }
                  return null;
                }
              }));
    } catch (Throwable t) {
      // Any failure while looking up or calling the IronSource methods is logged and also handed
      // back to the caller.
      logger.error("Failed to initialize IronSource integration", t);
      return t;
    }
    return null;
  }

  /**
   * All of its state is static, so only one wrapped cache is tracked at a time, and each init call
   * replaces the previous one.
   */
  public static class BannerViewCacheAdapter {

    /**
     * Held weakly. Banner reports are silently skipped while it is unset or after its SdkCore has
     * been collected.
     */
    static WeakReference<SdkCore> sdk;

    private static Object wrappedInstance;

    /**
     * This must be set before init is called. If it is null, init only stores the wrapped
     * instance, and loadMethod stays null, so triggerBannerLoadEvent does not delegate.
     */
    public static Class<?> bannerViewCacheClass;
    private static WeakReference<Map<String, WeakReference<Object>>> bannerViewsMap;
    private static Method loadMethod;

    // Copies the instance fields of the wrapped cache into thiz and remembers its banner view map
    public static void init(Object thiz, Object wrappedInstance) {
      BannerViewCacheAdapter.wrappedInstance = wrappedInstance;

      if (bannerViewCacheClass != null) {
        try {
          Field[] fields = bannerViewCacheClass.getDeclaredFields();
          for (Field f : fields) {
            // Only instance fields are copied, and each field's original accessible flag is
            // restored after it is read and written.
            if ((f.getModifiers() & Modifier.STATIC) == 0) {
              boolean isAccess = f.isAccessible();
              f.setAccessible(true);
              Object value = f.get(wrappedInstance);

              // Any Map-valued field becomes the tracked banner map; if there are several, the
              // last one iterated wins. The cast is unchecked, so the entries are taken to map
              // placement ids to weak view references.
              if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, WeakReference<Object>> bannerMap = (Map<String, WeakReference<Object>>) value;
                bannerViewsMap = new WeakReference<>(bannerMap);
              }

              f.set(thiz, value);
              f.setAccessible(isAccess);
            }
          }

          // getMethod only finds public methods, inherited ones included; if the method is
          // missing, init fails with a RuntimeException.
          loadMethod = bannerViewCacheClass.getMethod("triggerBannerLoadEvent", String.class);
        } catch (NoSuchMethodException | IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      }
    }

    /**
     * Reads the placement id from the view through its getPlacementId method, and forwards a
     * banner impression with "unity" as both network values. Reflection failures are logged
     * through the core's own logger.
     */
    private static void reportBannerView(Object view) {
      if (sdk == null) {
        return;
      }

      SdkCore sdkInstance = sdk.get();
      if (sdkInstance == null) {
        return;
      }

      try {
        Method getPlacementId = view.getClass().getMethod("getPlacementId");
        String placementId = (String) getPlacementId.invoke(view);
        sdkInstance.forwardAdImpression("banner", "unity", "unity", placementId, null, null, null, null, null);
      } catch (Throwable throwable) {
        sdkInstance.logger.error("Failed to handle Unity banner event", throwable);
      }
    }

    /**
     * The view is reported before the call is passed to the wrapped cache. A null placement id, an
     * uncollected map or view, or a missing entry skips only the report; delegation still happens.
     */
    public static void triggerBannerLoadEvent(String placementId) {
      if (bannerViewsMap != null && placementId != null) {
        Map<String, WeakReference<Object>> map = bannerViewsMap.get();
        if (map != null) {
          WeakReference<Object> viewRef = map.get(placementId);
          if (viewRef != null) {
            Object view = viewRef.get();
            if (view != null) {
              reportBannerView(view);
            }
          }
        }
      }

      if (loadMethod != null && wrappedInstance != null) {
        try {
          loadMethod.invoke(wrappedInstance, placementId);
        } catch (IllegalAccessException | InvocationTargetException e) {
          // Reflection failures during delegation are rethrown unchecked to the caller.
          throw new RuntimeException(e);
        }
      }
    }
  }
}
