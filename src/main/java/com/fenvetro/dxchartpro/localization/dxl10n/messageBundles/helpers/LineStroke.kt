package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers

/**
 * The different line strokes
 */
enum class LineStroke {
  /**
   * Entries mirror IndicatorVerticalLineStyle; renaming or removing one breaks that enum's
   * constructor arguments.
   */
  SOLID, DOTTED, SHORTDASHED, DOTDASHED, LONGDASHED
}
