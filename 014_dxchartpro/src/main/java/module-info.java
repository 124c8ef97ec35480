/**
 * A module with all indicators implementations.
 */
module dxchartpro.indicators {
    // Each plain requires names a module that must be present at startup, or the module graph
    // fails to resolve.
    requires com.google.common;
    requires dxchartpro.core;
    requires dxchartpro.dxfeed;
    requires dxchartpro.config.api;
    requires dxchartpro.indicator.api;
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.util;
    requires io.reactivex.rxjava2;
    requires org.antlr.antlr4.runtime;
    requires org.jetbrains.annotations;
    requires spring.core;
    requires java.desktop;
    requires java.annotation;
    requires org.checkerframework.checker.qual;
    // A static requires is needed only at compile time and is optional at run time, so code here
    // must not assume Lombok is loadable.
    requires static lombok;
    requires org.slf4j;
    // The Kotlin standard library is optional at run time, while Kotlin reflection below is a
    // plain requires and must be present.
    requires static kotlin.stdlib;
    requires static dxstudies;
    requires kotlin.reflect;
    requires static dxsp.api;
    requires javaluator;
    requires static dxfeed.api;

    // Public types in exported packages are accessible to other modules at compile and run time;
    // packages left out stay hidden.
    exports com.fenvetro.dxchartpro.indicator.comparison_indicator;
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

    // An unqualified opens lets any module reflect into every member of the package at run time,
    // including private ones, without exporting it for compilation.
    opens com.fenvetro.dxchartpro.indicator.dxscript;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.dxstudies;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.sessions;
    // Opening a package also makes its resources loadable by other modules through module resource
    // lookup.
    opens thinkscript.functions.fundamentals;
    opens thinkscript.functions.math;
    opens thinkscript.functions.others;
    opens thinkscript.functions.date;
    opens thinkscript.functions.statistical;
    opens thinkscript.functions.techanalysis;
    opens thinkscript.functions.universal;
    opens thinkscript.studies;

    // These packages are both exported and opened, so other modules get compile-time access to
    // public types and reflective access to the rest.
    opens com.fenvetro.dxchartpro.indicator.dxscript.utils;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    opens com.fenvetro.dxchartpro.indicator.dxscript.loader;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.records;
}
