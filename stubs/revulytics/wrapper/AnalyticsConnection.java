package revulytics.wrapper;

import java.util.List;

/**
 * Stand-in for the usage analytics library's wrapper (revulytics), which cannot be had.
 */
public interface AnalyticsConnection {

    void setParameters(RevulyticsParams params);

    void trackEvent(String name, String category);

    void trackEvent(String name, String category, double value);

    void trackEvent(String name, String category, List<String> values);

    void trackEvent(String name, String category, String message, String details);

    void disconnectSession();
}
