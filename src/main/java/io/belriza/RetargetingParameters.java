package io.belriza;

import java.util.Map;

/** The retargeting link and its parameters. */
public interface RetargetingParameters {
    String getUrl();

    Map<String, String> getParameters();
}
