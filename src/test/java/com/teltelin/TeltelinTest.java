/*
 * Checks that a new Teltelin starts in UninitializedState and that setReadyState swaps its state
 * holder for a ReadyState holding the same config and application context. The first log line
 * under the tag "Teltelin" must end with "in test mode" when the config is built with true.
 */
package com.teltelin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltelin.internal.InitConfig;
import com.teltelin.internal.ReadyState;
import com.teltelin.internal.UninitializedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TeltelinTest {
    @Test
    public void setReadyStateMovesToReadyWithTheConfigsMode() {
        Context app = RuntimeEnvironment.getApplication();
        Teltelin teltelin = new Teltelin();
        assertSame(UninitializedState.INSTANCE, teltelin.state.get());

        InitConfig config = new InitConfig(true);
        Teltelin.setReadyState(teltelin, config, app);
        ReadyState ready = (ReadyState) teltelin.state.get();
        assertSame(config, ready.getConfig());
        assertSame(app, ready.getContext().get());
        assertTrue(ShadowLog.getLogsForTag("Teltelin").get(0).msg.endsWith("in test mode"));
    }
}
