// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {

    UUID getUniqueId();

    boolean isValid();

    boolean isDead();
}
