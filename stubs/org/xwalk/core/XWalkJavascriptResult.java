package org.xwalk.core;

// Stand-in for Crosswalk's XWalkJavascriptResult (not served): the project only passes it on.
public interface XWalkJavascriptResult {
}
