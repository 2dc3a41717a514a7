package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Factory for arrays of {@link Extractor} instances.
 */
public interface ExtractorsFactory {

  /**
   * Factory that returns no extractors.
   */
  ExtractorsFactory EMPTY = () -> new Extractor[0];

  /**
   * Returns an array of new {@link Extractor} instances.
   *
   * @return An array of new {@link Extractor} instances.
   */
  Extractor[] createExtractors();

  /**
   * Returns an array of new {@link Extractor Extractors} for the given content. The default
   * implementation ignores the arguments and delegates to {@link #createExtractors()}.
   *
   * @param uri The {@link Uri} of the content being parsed.
   * @param responseHeaders The response headers associated with the request being parsed.
   * @return An array of new {@link Extractor Extractors}.
   */
  default Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // Implementations that only override the no-argument method still serve callers that pass a
    // URI and headers.
    return createExtractors();
  }

}
