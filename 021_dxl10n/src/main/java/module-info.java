/**
 * Declares a module that exports four localization packages; its four dependencies are `requires
 * static`, so they are needed when compiling but optional at run time.
 */
module dxchartpro.localization.base {
    requires static kotlin.stdlib;
    requires static lombok;
    requires static dx.l10n;
    requires static dxfeed.api;
    exports com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;
    exports com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers;
    exports com.fenvetro.dxchartpro.localization.dxl10n.messageProvider;
    exports com.fenvetro.dxchartpro.localization.dxl10n.model;
}
