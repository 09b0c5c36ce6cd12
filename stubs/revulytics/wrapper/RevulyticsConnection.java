package revulytics.wrapper;

import java.util.List;

/**
 * Stand-in for the usage analytics library's connection (revulytics), which cannot be had. It
 * sends nothing.
 */
public class RevulyticsConnection implements AnalyticsConnection {

    public RevulyticsConnection(RevulyticsParams params) {
    }

    @Override
    public void setParameters(RevulyticsParams params) {
    }

    @Override
    public void trackEvent(String name, String category) {
    }

    @Override
    public void trackEvent(String name, String category, double value) {
    }

    @Override
    public void trackEvent(String name, String category, List<String> values) {
    }

    @Override
    public void trackEvent(String name, String category, String message, String details) {
    }

    @Override
    public void disconnectSession() {
    }
}
