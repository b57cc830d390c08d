// Stand-in for com.destroystokyo.paper.profile.PlayerProfile (Paper API): an id, a name and
// properties such as "textures".
package com.destroystokyo.paper.profile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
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
