/*
 * Pairs each indicator vertical-line style with the LineStroke constant of the same name.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke

/**
 * Covers every LineStroke value exactly once.
 */
enum class IndicatorVerticalLineStyle(val lineStroke: LineStroke) {
  SOLID(LineStroke.SOLID),
  DOTTED(LineStroke.DOTTED),
  SHORTDASHED(LineStroke.SHORTDASHED),
  DOTDASHED(LineStroke.DOTDASHED),
  LONGDASHED(LineStroke.LONGDASHED)
}
