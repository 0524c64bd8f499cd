package com.dalrodex.report.utils;

/**
 * The wallet operations Report.reportWalletOperation reports. Sent as ordinals, so the order of
 * the constants is part of what is reported.
 */
public enum WalletOperation {
    Purchase, Consume, Restore
}
