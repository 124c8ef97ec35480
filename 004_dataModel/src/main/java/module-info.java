/**
 * Declares the trading API module. It depends on the core module, uses Kotlin and Lombok only at
 * compile time, and exports four trading packages.
 */
module dxchartpro.trading.api {
    requires dxchartpro.core;
    requires static kotlin.stdlib;
    requires static lombok;
    exports com.fenvetro.dxchartpro.api.trading.dataModel;
    exports com.fenvetro.dxchartpro.api.trading.integration;
    exports com.fenvetro.dxchartpro.api.trading.modification;
    exports com.fenvetro.dxchartpro.api.trading.plugins;
}
