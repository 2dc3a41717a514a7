/*
 * Logs the data URI of each new intent delivered to the activity, and of its starting intent on
 * every resume, through a ConsoleLogger.
 */
package io.belriza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class IntentCallbackActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // getData can be null; StringBuilder then appends the text "null" instead of failing.
    new ConsoleLogger().info(new StringBuilder("With new intent ").append(intent.getData()).toString());
  }

  @Override
  public void onResume() {
    // Same possibly-null data handling applies to the starting intent on every resume.
    super.onResume();
    new ConsoleLogger().info(new StringBuilder("Started from intent ").append(getIntent().getData()).toString());
  }
}
