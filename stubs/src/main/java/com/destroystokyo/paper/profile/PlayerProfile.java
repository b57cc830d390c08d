// Stand-in for com.destroystokyo.paper.profile.PlayerProfile (Paper API): a profile id and its
// properties such as "textures".
package com.destroystokyo.paper.profile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A class here; Paper's PlayerProfile is an interface.
 */
public class PlayerProfile {
    private final UUID id;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    /** Replaces a property of the same name. */
    public void setProperty(ProfileProperty property) {
        properties.removeIf(existing -> existing.getName().equals(property.getName()));
        properties.add(property);
    }
}
