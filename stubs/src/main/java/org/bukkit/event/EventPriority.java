// Stand-in for the Paper/Folia server API, not the server: the order handlers run in, first to last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
