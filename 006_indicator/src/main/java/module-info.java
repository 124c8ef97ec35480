/**
 * Declares which modules this indicator code depends on, which of its packages other modules may
 * compile against, and which packages are opened for reflective access at run time.
 */
module dxchartpro.indicators {
    requires com.google.common;
    requires dxchartpro.config.api;
    requires dxchartpro.core;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.util;

    requires io.reactivex.rxjava2;
    requires java.annotation;
    requires org.checkerframework.checker.qual;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    requires spring.core;

    // Static requires are needed at compile time but are optional when the module graph is
    // resolved at run time.
    requires static dxfeed.api;
    requires static dxstudies;
    requires static dxsp.api;
    requires static lombok;
    requires static kotlin.stdlib;

    // Exported packages give other modules access to their public types; several are also listed
    // under opens below, which additionally allows deep reflection on them.
    exports com.fenvetro.dxchartpro.indicator.comparison_indicator;
    exports com.fenvetro.dxchartpro.indicator.dxscript;
    exports com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums;
    exports com.fenvetro.dxchartpro.indicator.dxstudies;
    exports com.fenvetro.dxchartpro.indicator.service;
    exports com.fenvetro.dxchartpro.indicator.dxscript.utils;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    exports com.fenvetro.dxchartpro.indicator.dxscript.loader;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell;

    // Unqualified opens let any module reflect on all members of these packages at run time,
    // including private ones; the thinkscript packages below are opened without being exported.
    opens com.fenvetro.dxchartpro.indicator.dxscript;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments;
    // These packages sit outside the com.fenvetro namespace but must still be opened for
    // reflective access.
    opens thinkscript.functions.fundamentals;
    opens thinkscript.functions.math;
    opens thinkscript.functions.others;
    opens thinkscript.functions.date;
    opens thinkscript.functions.statistical;
    opens thinkscript.functions.techanalysis;
    opens thinkscript.studies;
    opens com.fenvetro.dxchartpro.indicator.dxscript.utils;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    opens com.fenvetro.dxchartpro.indicator.dxscript.loader;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell;
}
