/*
 * Maps a chart link mode to the colour used to show it, with four group colours and one for
 * unlinked charts, all replaceable through static setters. The border colour for the link combo
 * box is kept alongside.
 */
package com.fenvetro.dxchartpro.util;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;

import java.awt.Color;

public class ColorUtils {

  /**
   * Default for modes outside the four groups.
   */
  private static Color unlinked = Color.BLACK;
  private static Color group1 = Color.RED;
  private static Color group2 = Color.GREEN;
  private static Color group3 = Color.YELLOW;
  private static Color group4 = Color.MAGENTA;
  private static Color linkCharComboBoxBorder=Color.DARK_GRAY;

  private ColorUtils() {}

  /**
   * Returns the current field, so a colour set earlier takes effect on the next lookup. Any
   * constant other than GROUP1 to GROUP4 gets the unlinked colour, and a null mode throws
   * NullPointerException from the switch.
   */
  public static Color getLinkColor(LinkMode linkMode) {
    switch (linkMode) {
      case GROUP1:
        return group1;
      case GROUP2:
        return group2;
      case GROUP3:
        return group3;
      case GROUP4:
        return group4;
      default:
        return unlinked;
    }
  }

  public static Color getUnlinked() {
    return unlinked;
  }

  public static void setUnlinked(Color unlinked) {
    ColorUtils.unlinked = unlinked;
  }

  public static Color getGroup1() {
    return group1;
  }

  public static void setGroup1(Color group1) {
    ColorUtils.group1 = group1;
  }

  public static Color getGroup2() {
    return group2;
  }

  public static void setGroup2(Color group2) {
    ColorUtils.group2 = group2;
  }

  public static Color getGroup3() {
    return group3;
  }

  public static void setGroup3(Color group3) {
    ColorUtils.group3 = group3;
  }

  public static Color getGroup4() {
    return group4;
  }

  public static void setGroup4(Color group4) {
    ColorUtils.group4 = group4;
  }

  public static Color getLinkCharComboBoxBorder() {
    return linkCharComboBoxBorder;
  }

  public static void setLinkCharComboBoxBorder(Color linkCharComboBoxBorder) {
    ColorUtils.linkCharComboBoxBorder = linkCharComboBoxBorder;
  }
}
