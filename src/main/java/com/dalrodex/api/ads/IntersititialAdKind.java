package com.dalrodex.api.ads;

/**
 * The kind of an interstitial: a provider's ad is NonOverlay or Overlay; Both asks for either.
 * The game passes the ordinal, so the order is part of the API.
 */
public enum IntersititialAdKind {
	NonOverlay, Overlay, Both
}
