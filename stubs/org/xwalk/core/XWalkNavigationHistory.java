package org.xwalk.core;

// Stand-in for Crosswalk's XWalkNavigationHistory (not served): hands on to the WebView's history.
public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final XWalkView view;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public boolean canGoForward() {
        return view.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        for (int i = 0; i < steps; i++) {
            if (direction == Direction.BACKWARD)
                view.goBack();
            else
                view.goForward();
        }
    }

    public void clear() {
        view.clearHistory();
    }
}
