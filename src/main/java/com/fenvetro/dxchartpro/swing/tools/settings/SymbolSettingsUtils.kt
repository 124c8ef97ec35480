/*
 * Builds a themed section header row, a label followed by a horizontal separator, laid out by
 * MigLayout. Its constraints and sizes come from the parsed styles, and the panel is registered
 * for app-text theming before it is returned.
 */
@file:JvmName("SymbolSettingsUtils")

package com.fenvetro.dxchartpro.swing.tools.settings

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType

import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

import net.miginfocom.swing.MigLayout

fun createNamedSeparator(message: String): JComponent {
  val styles = StylesParser.instantiate()
  val result =
    JPanel(
      MigLayout(
        styles.SYMBOL_SETTINGS_NAMED_SEPARATOR_LAYOUT_CONSTRAINT,
        styles.SYMBOL_SETTINGS_NAMED_SEPARATOR_LAYOUT_COL_CONSTRAINT
      )
    )
  result.add(JLabel(message))
  val separator = JSeparator(JSeparator.HORIZONTAL)
  // Takes the separator's width and height from the style values instead of leaving them to the
  // layout.
  separator.preferredSize =
    Dimension(
      styles.SYMBOL_SETTINGS_NAMED_SEPARATOR_PREFERRED_SIZE_WIDTH,
      styles.SYMBOL_SETTINGS_NAMED_SEPARATOR_PREFERRED_SIZE_HEIGHT
    )
  result.add(separator)
  ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_TEXT, result)
  return result
}
