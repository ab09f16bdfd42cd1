package com.gs.base.utils;

/**
 * Looks up resource IDs by name; the same lookups as the SDK's own ResourceUtil.
 */
public class ResourceUtil extends com.obratix.android.uo.utils.ResourceUtil {
}
