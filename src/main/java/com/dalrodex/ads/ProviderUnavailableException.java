package com.dalrodex.ads;

/**
 * Thrown by AdLogic when no provider of the configured list is accepted and has an ad cached.
 */
public class ProviderUnavailableException extends Exception {
    public ProviderUnavailableException(String message) {
        super(message);
    }
}
