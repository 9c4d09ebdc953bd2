package com.elvevio.threeds2.sdk.pojo;

/**
 * An image of the challenge screen; only a type of UIData so far.
 */
public class ImageInfo {
}
