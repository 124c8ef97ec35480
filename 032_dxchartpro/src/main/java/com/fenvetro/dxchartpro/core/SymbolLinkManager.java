/*
 * Keeps a static registry that links clients into groups by LinkMode, each group sharing one
 * symbol. Three maps must stay in step: client to mode, mode to symbol, and mode to member set.
 * setGroup moves a client and tells it the new group's symbol if that differs from its old one.
 * setSymbol records a group's symbol and tells every member. UNLINKED clients never publish a
 * symbol.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SymbolLinkManager {

  private static final Map<SymbolLinkClient, LinkMode> CLIENT_GROUP = new HashMap<>();
  private static final Map<LinkMode, String> GROUP_SYMBOL = new EnumMap<>(LinkMode.class);
  private static final Map<LinkMode, Set<SymbolLinkClient>> GROUP_CLIENT = new EnumMap<>(LinkMode.class);

  private SymbolLinkManager() {
  }

  public static void setGroup(SymbolLinkClient client, LinkMode linkMode) {
    // Read before removeClient, because removing the last member also drops that group's symbol.
    final String oldLinkGroupSymbol = getClientGroupSymbol(client);

    removeClient(client);
    CLIENT_GROUP.put(client, linkMode);
    addClient(client, linkMode);

    String groupSymbol = GROUP_SYMBOL.get(linkMode);
    // If the new group has no symbol yet, an old "" differs from null, so the client is told null.
    if (!oldLinkGroupSymbol.equalsIgnoreCase(groupSymbol)) {
      client.symbolChanged(groupSymbol);
    }
  }

  /**
   * An unregistered client gives a null mode, which EnumMap never contains, so nothing else
   * happens. A group forgets its symbol once its last member leaves.
   */
  public static void removeClient(SymbolLinkClient client) {
    LinkMode linkMode = CLIENT_GROUP.get(client);
    CLIENT_GROUP.remove(client);
    if (GROUP_CLIENT.containsKey(linkMode)) {
      Set<SymbolLinkClient> clients = GROUP_CLIENT.get(linkMode);
      clients.remove(client);
      if (clients.isEmpty()) {
        GROUP_SYMBOL.remove(linkMode);
      }
    }
  }

  private static void addClient(SymbolLinkClient client, LinkMode linkMode) {
    // Sets are created on first join and stay in the map, even when empty, after members leave.
    Set<SymbolLinkClient> clients = GROUP_CLIENT.computeIfAbsent(linkMode, k -> new HashSet<>());
    clients.add(client);
  }

  private static String getClientGroupSymbol(SymbolLinkClient client) {
    LinkMode clientLinkMode = CLIENT_GROUP.get(client);
    String clientGroupSymbol = GROUP_SYMBOL.get(clientLinkMode);
    // Maps a missing mode or symbol to "" so callers can call equalsIgnoreCase on the result
    // safely.
    return clientGroupSymbol == null ? "" : clientGroupSymbol;
  }

  public static void setSymbol(SymbolLinkClient client, String symbol) {
    LinkMode linkMode = getClientLinkMode(client);

    if (LinkMode.UNLINKED == linkMode) {
      return;
    }

    String groupSymbol = GROUP_SYMBOL.get(linkMode);
    // Compares case-insensitively, so "aapl" after "AAPL" changes nothing and notifies no one; a
    // null symbol throws here.
    if (!symbol.equalsIgnoreCase(groupSymbol)) {
      GROUP_SYMBOL.put(linkMode, symbol);
      notifyClients(symbol, linkMode);
    }
  }

  private static LinkMode getClientLinkMode(SymbolLinkClient client) {
    LinkMode linkMode = CLIENT_GROUP.get(client);
    // Treats unregistered clients as UNLINKED, so setSymbol ignores them.
    return linkMode == null ? LinkMode.UNLINKED : linkMode;
  }

  private static void notifyClients(String symbol, LinkMode linkMode) {
    Set<SymbolLinkClient> clients = GROUP_CLIENT.get(linkMode);
    if (clients != null) {
      for (SymbolLinkClient client : clients) {
        // Includes the client that called setSymbol.
        client.symbolChanged(symbol);
      }
    }
  }
}
