/*
 * Initialises BelriZa with the application context when the provider is created.
 */
package io.belriza;

public class InitializerContentProvider extends BaseContentProvider {

  @Override
  public boolean onCreate() {
    BelriZa.init(getContext().getApplicationContext());
    return true;
  }
}
