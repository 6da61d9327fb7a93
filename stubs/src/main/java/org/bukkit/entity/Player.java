// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, Audience {
}
