package com.dalrodex.api.ads;

/**
 * Where the banner sits on the screen. The game passes the ordinal, so the order is part of the API.
 */
public enum BannerAlignment {
	TopMiddle, TopLeft, TopRight, BottomMiddle, BottomLeft, BottomRight
}
