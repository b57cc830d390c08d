// Stand-in for com.destroystokyo.paper.profile.ProfileProperty (Paper API).
package com.destroystokyo.paper.profile;

/**
 * No signature, unlike Paper's.
 */
public record ProfileProperty(String getName, String getValue) {
}
