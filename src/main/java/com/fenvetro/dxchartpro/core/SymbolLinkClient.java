/*
 * Callback that SymbolLinkManager invokes with a group's symbol, which may be null.
 */
package com.fenvetro.dxchartpro.core;

public interface SymbolLinkClient {

  void symbolChanged(String newSymbol);
}
