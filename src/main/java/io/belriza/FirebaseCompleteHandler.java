/*
 * Handles calls on a proxy of Firebase's OnCompleteListener. When onComplete fires, it reads the
 * task's state through the three reflected methods, publishes the app instance id to SdkCore and
 * then settles the PromiseFuture. Other interface methods are only logged, and Object's own
 * methods run against the manager. Every failure inside onComplete ends in a rejected promise
 * rather than a thrown exception.
 */
package io.belriza;

import com.google.android.gms.tasks.OnCompleteListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class FirebaseCompleteHandler implements InvocationHandler {

  private final IntegrationManager manager;
  private final Method isCompleteMethod;
  private final Method getIdMethod;
  private final PromiseFuture promise;
  private final Method getExceptionMethod;

  FirebaseCompleteHandler(IntegrationManager manager, Class<?> targetClass, Method isCompleteMethod, Method getIdMethod, PromiseFuture promise, Method getExceptionMethod) {
    this.manager = manager;
    this.isCompleteMethod = isCompleteMethod;
    this.getIdMethod = getIdMethod;
    this.promise = promise;
    this.getExceptionMethod = getExceptionMethod;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    String methodName = method.getName();
    Class<?> returnType = method.getReturnType();
    // All three conditions must match, so another onComplete overload or a method inherited from a
    // different interface falls through to the branches below.
    boolean isOnCompleteFromOnCompleteListener = method.getDeclaringClass().equals(OnCompleteListener.class) && methodName.equals("onComplete") && returnType.equals(Void.TYPE);
    if (isOnCompleteFromOnCompleteListener) {
      try {
        Object task = args[0];
        // isComplete comes back boxed through reflection; a null result is turned into an
        // exception so that it reaches the catch below and rejects the promise.
        final Boolean isComplete = (Boolean) isCompleteMethod.invoke(task);
        if (isComplete == null) {
          throw new NullPointerException("isComplete returned null");
        } else if (isComplete) {
          final String appInstanceId = (String) getIdMethod.invoke(task);
          // A null id is only logged, and the promise is still resolved at the end of this branch,
          // so a waiting caller is released either way.
          if (appInstanceId == null) {
            manager.logger.debug("Integration with Firebase could not be completed as no Firebase app instance id is available");
          } else {
            manager.logger.debug("Integration with Firebase completed");
            manager.sdk.publishFirebaseAppInstanceId(appInstanceId);
          }

          promise.resolve(null);
        } else {
          // For an unfinished task, the task's own exception is rethrown so that the single catch
          // below handles it; a null exception becomes a NullPointerException instead.
          final Throwable exception = (Throwable) getExceptionMethod.invoke(task);
          if (exception == null) {
            throw new NullPointerException("getException returned null");
          } else {
            throw exception;
          }
        }
      } catch (Throwable throwable) {
        // Every failure path ends here, including null results and reflection errors, and the
        // cause is wrapped in a RuntimeException before the promise is rejected.
        manager.logger.error("Failed to determine Firebase app instance id", throwable);

        promise.reject(new RuntimeException("Failed to determine Firebase app instance id", throwable));
      }
    } else if (method.getDeclaringClass().isInterface()) {
      manager.logger.error(
          "Failed to handle class to proxied interface method",
          new DefaultLoggerFieldsBuilder()
              .with("declaringClass", method.getDeclaringClass().getName())
              .with("methodName", method.getName())
              .with("returnType", method.getReturnType().getName()));
    } else if (args == null) {
      // Proxy hands hashCode, equals and toString to the handler with Object as the declaring
      // class, which is not an interface, so these calls run on the manager. Args is null for
      // no-argument methods, hence the two invoke forms.
      return method.invoke(manager);
    } else {
      return method.invoke(manager, args);
    }
    // Both the onComplete path and the logged interface methods return null, which is what a void
    // method expects.
    return null;
  }
}
