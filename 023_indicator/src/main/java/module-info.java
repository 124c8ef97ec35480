/**
 * Declares the indicators module, its dependencies and which packages other modules may compile
 * against or reach by reflection. Packages listed under opens allow deep reflective access at run
 * time. Packages listed under exports make their public types usable by other modules. Several
 * packages, such as loader and shell, are both opened and exported.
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
    requires java.desktop;
    requires org.checkerframework.checker.qual;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    requires spring.core;
    // Static requirements are needed at compile time but are optional at run time, so these
    // modules may be absent when the application runs.
    requires static dxfeed.api;
    requires static dxsp.api;
    requires static dxstudies;
    requires static kotlin.stdlib;
    requires static lombok;
    // Unlike kotlin.stdlib above, this one is a normal requirement and must be present at run
    // time.
    requires kotlin.reflect;

    // Opening without exporting lets code reach these packages only by reflection and not through
    // compiled references.
    opens com.fenvetro.dxchartpro.indicator.dxscript;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;
    // These packages sit outside the com.fenvetro prefix yet still must be opened for reflective
    // access.
    opens thinkscript.functions.fundamentals;
    // Each package name is opened separately; opening one package does not open its subpackages.
    opens thinkscript.functions.math;
    opens thinkscript.functions.others;
    opens thinkscript.functions.date;
    opens thinkscript.functions.statistical;
    opens thinkscript.functions.techanalysis;
    opens thinkscript.functions.universal;
    opens thinkscript.studies;

    // Exporting grants access to public types only; reflective access to private members still
    // needs an opens entry.
    exports com.fenvetro.dxchartpro.indicator.comparison_indicator;
    exports com.fenvetro.dxchartpro.indicator.dxscript;
    exports com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums;
    exports com.fenvetro.dxchartpro.indicator.dxstudies;
    exports com.fenvetro.dxchartpro.indicator.service;
    exports com.fenvetro.dxchartpro.indicator.dxscript.utils;

    opens com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    // The loader package, which holds the input description builder, is opened here and also
    // exported below.
    opens com.fenvetro.dxchartpro.indicator.dxscript.loader;
    opens com.fenvetro.dxchartpro.indicator.dxscript.shell;
    opens com.fenvetro.dxchartpro.indicator.dxscript.utils;
    opens com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;


    exports com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;
    exports com.fenvetro.dxchartpro.indicator.dxscript.loader;
    exports com.fenvetro.dxchartpro.indicator.dxscript.shell;
}
