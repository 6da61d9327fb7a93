// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.profile;

import java.util.UUID;

public class PlayerProfile {

    private final UUID uniqueId;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerTextures getTextures() {
        PlayerTextures copy = new PlayerTextures();
        copy.setSkin(textures.getSkin());
        return copy;
    }

    /**
     * Keeps this very object, unlike Bukkit, which copies the given textures.
     */
    public void setTextures(PlayerTextures textures) {
        this.textures = textures == null ? new PlayerTextures() : textures;
    }
}
