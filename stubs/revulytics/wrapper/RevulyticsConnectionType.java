package revulytics.wrapper;

/**
 * Stand-in for the usage analytics library's protocol choice (revulytics), which cannot be had.
 */
public enum RevulyticsConnectionType {
    HTTPS_WITH_FALLBACK
}
