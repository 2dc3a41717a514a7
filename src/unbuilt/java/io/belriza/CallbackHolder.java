/*
 * Provides one class that implements four library callback interfaces: an ExoPlayer listener
 * event, a media codec score provider, a Crashlytics JSON object parser and a Unity Ads native
 * token listener. Four shared static instances are exposed. Each interface method works on its
 * own, with no state shared between them.
 */
package io.belriza;

import android.util.JsonReader;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_ApplicationExitInfo_BuildIdMappingForArch;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.encoders.DataEncoder;
import com.unity3d.services.ads.token.INativeTokenGeneratorListener;
import com.unity3d.services.ads.token.InMemoryTokenStorage;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

/*
Shared callback implementation for several library interfaces.
 */
public final class CallbackHolder implements
        ListenerSet.Event,
        MediaCodecUtil.ScoreProvider,
        CrashlyticsReportJsonTransform.ObjectParser,
        INativeTokenGeneratorListener{
    /**
     * Shared instances, one per role; each is a CallbackHolder and so accepts calls through any of
     * the four interfaces.
     */
    public static final CallbackHolder EVENT_ERROR = new CallbackHolder(1);
    public static final CallbackHolder SCORE_PROVIDER = new CallbackHolder(2);
    public static final CallbackHolder OBJECT_PARSER = new CallbackHolder(3);
    public static final CallbackHolder TOKEN_LISTENER = new CallbackHolder(4);

    public CallbackHolder(int code) {
    }

    /**
     * Scores codecs whose names start with OMX.google or c2.android as 1 and all others as 0,
     * except that OMX.MTK.AUDIO.DECODER.RAW scores -1 below API 26. For example,
     * OMX.MTK.AUDIO.DECODER.RAW gives -1 on API 24 and 0 on API 28.
     */
    @Override
    public int getScore(Object obj) {
        MediaCodecInfo mediaCodecInfo = (MediaCodecInfo) obj;
        Pattern pattern = MediaCodecUtil.PROFILE_PATTERN;
        String name = mediaCodecInfo.name;
        return !name.startsWith("OMX.google") && !name.startsWith("c2.android")
                ? Util.SDK_INT < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW") ? -1 : 0 : 1;
    }

    /**
     * Reports a player error to the given listener, built as an unexpected-error
     * ExoPlaybackException wrapping an ExoTimeoutException.
     */
    @Override
    public void invoke(Object obj) {
        ((Player.EventListener) obj).onPlayerError(ExoPlaybackException.createForUnexpected(new ExoTimeoutException(1), 1003));
    }

    /**
     * Reads one JSON object holding arch, libraryName and buildId strings into a build-id mapping,
     * skipping any unknown keys.
     */
    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        DataEncoder encoder = CrashlyticsReportJsonTransform.CRASHLYTICS_REPORT_JSON_ENCODER;
        String arch = null;
        String libraryName = null;
        String buildId = null;
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "arch":
                    arch = jsonReader.nextString();
                    Objects.requireNonNull(arch, "Null arch");
                    break;
                case "libraryName":
                    libraryName = jsonReader.nextString();
                    Objects.requireNonNull(libraryName, "Null libraryName");
                    break;
                case "buildId":
                    buildId = jsonReader.nextString();
                    Objects.requireNonNull(buildId, "Null buildId");
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        jsonReader.endObject();
        // Names of absent keys are gathered so that one exception lists them all; an object
        // holding only arch fails with "Missing required properties: libraryName buildId".
        String missing = "";
        if (arch == null) {
            missing = missing + " arch";
        }

        if (libraryName == null) {
            missing = missing + " libraryName";
        }

        if (buildId == null) {
            missing = missing + " buildId";
        }

        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        } else {
            return new AutoValue_CrashlyticsReport_ApplicationExitInfo_BuildIdMappingForArch(arch, libraryName, buildId, null);
        }
    }


    /**
     * Hands the generated token to a static method on InMemoryTokenStorage.
     */
    @Override
    public void onReady(String token) {
        InMemoryTokenStorage.$r8$lambda$SVRJSCOj_uXL4yFhGooj3pEiyp0(token);
    }
}
