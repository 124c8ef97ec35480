/**
 * Declares the indicator module: it reads the chart core, utility, feed, theming, indicator and
 * config API modules plus third-party libraries, exports the script, study and service packages,
 * and opens the script function, environment and study packages to runtime reflection. The
 * `requires static` entries are needed at compile time but are optional at run time.
 */
module dxchartpro.indicators {
    requires dxchartpro.core;
    requires dxchartpro.util;
    requires dxchartpro.dxfeed;
    requires dxchartpro.theming;
    requires dxchartpro.indicator.api;
    requires dxchartpro.config.api;
    // Lombok is compile-time only because its annotations are turned into ordinary code while
    // compiling, so nothing from it is needed at run time.
    requires static lombok;

    requires static kotlin.stdlib;
    // The Kotlin standard library is optional at run time, while kotlin.reflect is a normal
    // dependency that must be present on the module path.
    requires kotlin.reflect;

    requires javaluator;
    requires org.slf4j;

    requires org.jetbrains.annotations;

    requires org.checkerframework.checker.qual;

    requires org.antlr.antlr4.runtime;
    requires java.annotation;
    // `static` means this module is not resolved at run time unless something else in the module
    // graph requires it.
    requires static dxstudies;
    requires dxchartpro.localization.base;
    requires io.reactivex.rxjava3;
    requires java.desktop;
    requires spring.core;
    requires com.google.common;

    requires static dxsp.api;
    requires static dxfeed.api;

    exports com.fenvetro.dxchartpro.indicator.dxscript;
    exports com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums;

    exports com.fenvetro.dxchartpro.indicator.dxstudies;

    exports com.fenvetro.dxchartpro.indicator.service;

    exports com.fenvetro.dxchartpro.indicator.dxscript.utils;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    exports com.fenvetro.dxchartpro.indicator.dxscript.loader;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

    // Each opens line grants runtime reflective access, private members included, to every module;
    // exports only gives public types at compile time, so packages needed both ways appear in both
    // lists.
    opens com.fenvetro.dxchartpro.indicator.dxscript;
    // These function packages are opened but not exported, so reflection can reach them but no
    // other module can compile against them.
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.dxstudies;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.sessions;

    // These packages sit outside the com.fenvetro prefix, so they need their own opens lines
    // even though they hold script functions and studies.
    opens thinkscript.functions.fundamentals;
    opens thinkscript.functions.math;
    opens thinkscript.functions.others;
    opens thinkscript.functions.date;
    opens thinkscript.functions.statistical;
    opens thinkscript.functions.techanalysis;
    opens thinkscript.functions.universal;
    opens thinkscript.studies;

    opens com.fenvetro.dxchartpro.indicator.dxscript.utils;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    opens com.fenvetro.dxchartpro.indicator.dxscript.loader;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.records;
}
