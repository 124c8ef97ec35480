/*
 * Holds process-wide on/off switches in static fields: which chart types to offer, whether
 * shortcut settings show, whether chart linking is used and whether ANTLR trees are cached. Each
 * of the twelve flags starts as true, so a switch is off only after its setter is called with
 * false. The class has no instances, and readers and writers share the same static values. A
 * change made through a setter is seen by every later getter call in the same class loader, and no
 * event is raised for code that read the old value.
 */
package com.fenvetro.dxchartpro.util;

public class BooleanUtils {

  private static boolean showRangeBarChartType = true;
  private static boolean showRenkoChartType = true;
  private static boolean showTickChartType = true;
  private static boolean showEquivolumeChartType = true;
  private static boolean showHollowChartType = true;
  private static boolean showBaselineChartType = true;
  private static boolean showTrendChartType = true;
  private static boolean showShortcutSettings=true;
  private static boolean showScatterChartType = true;
  private static boolean showHistogramChartType = true;
  /**
   * Read through getUseChartLinking rather than an is-prefixed getter, unlike the other flags.
   */
  private static boolean useChartLinking=true;
  private static boolean cacheAntlrTrees = true;

  /**
   * The private constructor keeps the class static-only, so it cannot be instantiated from
   * outside.
   */
  private BooleanUtils(){}

  /**
   * Overwrites the flag unconditionally; calling it twice with the same value has no further
   * effect.
   */
  public static void setUseChartLinking(boolean useChartLinking) {
    BooleanUtils.useChartLinking = useChartLinking;
  }

  public static boolean getUseChartLinking() {
    return useChartLinking;
  }

  public static boolean isShowRangeBarChartType() {
    return showRangeBarChartType;
  }

  /**
   * Each setter below replaces the stored value outright, so the last call wins.
   */
  public static void setShowRangeBarChartType(boolean showRangeBarChartType) {
    BooleanUtils.showRangeBarChartType = showRangeBarChartType;
  }

  public static boolean isShowRenkoChartType() {
    return showRenkoChartType;
  }

  public static void setShowRenkoChartType(boolean showRenkoChartType) {
    BooleanUtils.showRenkoChartType = showRenkoChartType;
  }

  public static boolean isShowTickChartType() {
    return showTickChartType;
  }

  public static void setShowTickChartType(boolean showTickChartType) {
    BooleanUtils.showTickChartType = showTickChartType;
  }

  public static boolean isShowEquivolumeChartType() {
    return showEquivolumeChartType;
  }

  public static void setShowEquivolumeChartType(boolean showEquivolumeChartType) {
    BooleanUtils.showEquivolumeChartType = showEquivolumeChartType;
  }

  public static boolean isShowHollowChartType() {
    return showHollowChartType;
  }

  public static void setShowHollowChartType(boolean showHollowChartType) {
    BooleanUtils.showHollowChartType = showHollowChartType;
  }

  public static boolean isShowBaselineChartType() {
    return showBaselineChartType;
  }

  public static void setShowBaselineChartType(boolean showBaselineChartType) {
    BooleanUtils.showBaselineChartType = showBaselineChartType;
  }

  public static boolean isShowTrendChartType() {
    return showTrendChartType;
  }

  public static void setShowTrendChartType(boolean showTrendChartType) {
    BooleanUtils.showTrendChartType = showTrendChartType;
  }

  public static boolean isShowShortcutSettings() {
    return showShortcutSettings;
  }

  public static void setShowShortcutSettings(boolean showShortcutSettings) {
    BooleanUtils.showShortcutSettings = showShortcutSettings;
  }

  public static boolean isShowScatterChartType() {
    return showScatterChartType;
  }

  public static void setShowScatterChartType(boolean showScatterChartType) {
    BooleanUtils.showScatterChartType = showScatterChartType;
  }

  public static boolean isShowHistogramChartType() {
    return showHistogramChartType;
  }

  public static void setShowHistogramChartType(boolean showHistogramChartType) {
    BooleanUtils.showHistogramChartType = showHistogramChartType;
  }

  /**
   * Only stores and returns the flag; whatever caching it controls is decided by the code that
   * reads it.
   */
  public static boolean isCacheAntlrTrees() {
    return cacheAntlrTrees;
  }

  public static void setCacheAntlrTrees(boolean cacheAntlrTrees) {
    BooleanUtils.cacheAntlrTrees = cacheAntlrTrees;
  }
}
