/**
 * Declares the Swing chart module: the modules it reads and the packages it opens to other
 * modules. Packages left out of the exports list cannot be used from outside, even if their
 * classes are public.
 */
module dxchartpro.swing {

	// standard modules
	requires java.desktop;

	// external java libraries
	requires com.google.gson;
	requires com.google.common;
	requires io.reactivex.rxjava2;
	requires org.slf4j;
	requires org.apache.commons.lang3;
	// A static requirement is needed when compiling but optional at run time, so code using these
	// modules must cope with them being absent.
	requires static lombok;
	requires static com.miglayout.swing;
	requires static kotlin.stdlib;
	// Kept next to io.reactivex.rxjava2 above, so both RxJava lines are on the module path at
	// once.
	requires static rxjava; //old version of rx java
	requires org.jetbrains.annotations;

	// compressed dxfeed and internal dxfeed libraries
	requires static dxpro.ui.swing;
	requires static dxfeed.api;

	// project libraries
	requires dxchartpro.config;
	requires dxchartpro.core;
	requires dxchartpro.dxfeed;
	requires dxchartpro.indicator.api;
	requires dxchartpro.indicators;
	requires dxchartpro.localization.base;
	requires dxchartpro.theming;
	requires dxchartpro.trading.api;
	requires dxchartpro.util;

	// Each exported package becomes visible to any module that requires dxchartpro.swing; an
	// exported package that no longer exists breaks compilation of this descriptor.
	exports com.fenvetro.dxchartpro.swing.base;
	exports com.fenvetro.dxchartpro.swing.chart.context.actions;
	exports com.fenvetro.dxchartpro.swing.chart.indicators.dialog;
	exports com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;
	exports com.fenvetro.dxchartpro.swing.chart.indicators.popup;
	exports com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;
	exports com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;
	exports com.fenvetro.dxchartpro.swing.chart.mouse;
	exports com.fenvetro.dxchartpro.swing.chart.snap;
	exports com.fenvetro.dxchartpro.swing.chart;
	exports com.fenvetro.dxchartpro.swing.drawing;
	exports com.fenvetro.dxchartpro.swing.indicator;
	exports com.fenvetro.dxchartpro.swing.subgraph;
	exports com.fenvetro.dxchartpro.swing.theme.ui;
	exports com.fenvetro.dxchartpro.swing.tools;
	exports com.fenvetro.dxchartpro.swing.tools.settings;
	exports com.fenvetro.dxchartpro.swing.ui;
	exports com.fenvetro.dxchartpro.swing;
	exports com.fenvetro.dxchartpro.swing.util;
	exports com.fenvetro.dxchartpro.swing.chart.actions;
	exports com.fenvetro.dxchartpro.swing.chart.shortcuts;
	exports com.fenvetro.dxchartpro.swing.base.styles;
	exports com.fenvetro.dxchartpro.swing.drawing.settings;
	exports com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;
}
