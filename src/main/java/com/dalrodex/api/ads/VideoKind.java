package com.dalrodex.api.ads;

/**
 * The kind of a video ad. The game passes the ordinal, so the order is part of the API.
 */
public enum VideoKind {
	NonIncentivised, Incentivised
}
