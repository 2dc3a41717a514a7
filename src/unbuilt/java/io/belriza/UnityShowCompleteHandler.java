/*
 * Handles calls on a proxy of Unity's IShowModule. When onUnityAdsShowComplete fires, it looks up
 * the placement's show module on target through lookupMethod, reads the ad id through nestedMethod
 * and idField, and tracks an "impression" ad event whose CUSTOM_1 parameter is "completed" or
 * "skipped". Every call, the handled one included, is then forwarded to target.
 */
package io.belriza;

import com.unity3d.services.ads.operation.show.IShowModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

final class UnityShowCompleteHandler implements InvocationHandler {

  private final IntegrationManager manager;
  private final Object target;
  private final Enum completeState;

  private final Method lookupMethod;
  private final Method nestedMethod;
  private final Field idField;

  UnityShowCompleteHandler(IntegrationManager manager, Class<?> targetClass, Object target, Enum completeState, Method lookupMethod, Method nestedMethod, Field idField) {
    this.manager = manager;
    this.target = target;
    this.completeState = completeState;
    this.lookupMethod = lookupMethod;
    this.nestedMethod = nestedMethod;
    this.idField = idField;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    String methodName = method.getName();
    Class<?> returnType = method.getReturnType();

    if (method.getDeclaringClass().equals(IShowModule.class) && methodName.equals("onUnityAdsShowComplete") && returnType.equals(Void.TYPE)) {
      try {
        String placementId = (String) args[0];
        Object state = args[1];
        // The state is compared by identity, so any state other than completeState, including
        // null, is recorded as "skipped".
        boolean completed = state == completeState;

        Object showModule = lookupMethod.invoke(target, placementId);
        // nestedMethod is called on the show module, and idField is read from its result, not from
        // the module itself.
        String adId = (String) idField.get(nestedMethod.invoke(showModule));

        manager.sdk.trackAdEvent(
            "impression",
            "unity",
            "unity",
            adId,
            null,
            null,
            null,
            null,
            null,
            Collections.singletonMap(EventParam.CUSTOM_1, completed ? "completed" : "skipped"));
      } catch (Throwable throwable) {
        // Tracking failures are only logged; execution then continues to the forwarding call
        // below.
        manager.logger.error("Failed to handle Unity ad show event", throwable);
      }
    } else if (args == null) {
      // Methods without arguments are invoked on target in the no-argument form.
      return method.invoke(target);
    }
    // Reached after the show-complete branch as well as for every other method with arguments, so
    // target still receives onUnityAdsShowComplete after the event has been tracked.
    return method.invoke(target, args);
  }
}
