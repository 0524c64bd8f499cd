package com.dalrodex.report.utils;

/**
 * The result of a reported wallet operation. Sent as ordinals, so the order of the constants is
 * part of what is reported.
 */
public enum WalletResult {
    Success, Failure, Cancelled
}
