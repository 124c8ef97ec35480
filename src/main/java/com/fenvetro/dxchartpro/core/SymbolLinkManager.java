/*
 * Keeps process-wide static maps that tie each client to a link mode and each mode to one shared
 * symbol. setGroup moves a client between modes, and setSymbol pushes a client's symbol to every
 * client in its mode through symbolChanged. UNLINKED never gets a group symbol, so clients in it
 * never notify each other. Symbols are compared without regard to case.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SymbolLinkManager is responsible for coordinating symbol links between components.
 * Components with same group tags share the same symbol.
 */
public class SymbolLinkManager {
    private static final Map<SymbolLinkClient, LinkMode> CLIENT_GROUP = new HashMap<>();
    private static final Map<LinkMode, String> GROUP_SYMBOL = new EnumMap<>(LinkMode.class);
    private static final Map<LinkMode, Set<SymbolLinkClient>> GROUP_CLIENT = new EnumMap<>(LinkMode.class);
    /**
     * Holds each client's last symbol, even while unlinked, so setGroup can use it to seed an
     * empty group.
     */
    private static final Map<SymbolLinkClient, String> CLIENT_SYMBOL = new HashMap<>();

    private SymbolLinkManager() {

    }

    public static void setGroup(SymbolLinkClient client, LinkMode linkMode) {
        // Read before removal, because removal can drop the old group's symbol when the client was
        // its last member; this gives "" when there was none.
        String oldLinkGroupSymbol = getClientGroupSymbol(client);
        removeClientFromGroup(client);

        CLIENT_GROUP.put(client, linkMode);
        addClient(client, linkMode);

        String groupSymbol = GROUP_SYMBOL.get(linkMode);
        // Only the moving client is told: moving from "AAPL" into a group holding "aapl" sends
        // nothing, but a group holding "MSFT" sends "MSFT".
        if (groupSymbol != null && !oldLinkGroupSymbol.equalsIgnoreCase(groupSymbol)) {
            client.symbolChanged(groupSymbol);
        }

        // A group with no symbol takes the joining client's own non-empty symbol, without
        // notifying anyone.
        if (groupSymbol == null && linkMode != LinkMode.UNLINKED) {
            String clientSymbol = CLIENT_SYMBOL.get(client);
            if (clientSymbol != null && !clientSymbol.isEmpty()) {
                GROUP_SYMBOL.put(linkMode, clientSymbol);
            }
        }

    }

    public static void removeClientFromGroup(SymbolLinkClient client) {
        LinkMode linkMode = CLIENT_GROUP.get(client);
        CLIENT_GROUP.remove(client);
        // A client with no group yields a null mode, which the EnumMap never contains.
        if (GROUP_CLIENT.containsKey(linkMode)) {
            Set<SymbolLinkClient> clients = GROUP_CLIENT.get(linkMode);
            clients.remove(client);
            if (clients.isEmpty()) {
                GROUP_SYMBOL.remove(linkMode);
            }
        }
    }

    private static void addClient(SymbolLinkClient client, LinkMode linkMode) {
        Set<SymbolLinkClient> clients = GROUP_CLIENT.computeIfAbsent(linkMode, k -> new HashSet<>());
        clients.add(client);
    }

    private static String getClientGroupSymbol(SymbolLinkClient client) {
        LinkMode clientLinkMode = CLIENT_GROUP.get(client);
        String clientGroupSymbol = GROUP_SYMBOL.get(clientLinkMode);
        return clientGroupSymbol == null ? "" : clientGroupSymbol;
    }

    public static void setSymbol(SymbolLinkClient client, String symbol) {
        LinkMode linkMode = getClientLinkMode(client);
        CLIENT_SYMBOL.put(client, symbol);

        if (LinkMode.UNLINKED == linkMode) return;
        // The null symbol is still stored above, but it never reaches the group.
        if (symbol == null) return;

        String groupSymbol = GROUP_SYMBOL.get(linkMode);
        if (symbol.equalsIgnoreCase(groupSymbol)) return;

        GROUP_SYMBOL.put(linkMode, symbol);
        // The calling client is in the set too, so it also receives its own symbol.
        notifyClients(symbol, linkMode);
    }

    public static void removeClient(SymbolLinkClient client) {
        CLIENT_SYMBOL.remove(client);
        removeClientFromGroup(client);
    }

    private static LinkMode getClientLinkMode(SymbolLinkClient client) {
        LinkMode linkMode = CLIENT_GROUP.get(client);
        return linkMode == null ? LinkMode.UNLINKED : linkMode;
    }

    private static void notifyClients(String symbol, LinkMode linkMode) {
        Set<SymbolLinkClient> clients = GROUP_CLIENT.get(linkMode);
        if (clients != null) {
            for (SymbolLinkClient client : clients) {
                client.symbolChanged(symbol);
            }
        }
    }
}
