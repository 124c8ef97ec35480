/*
 * Holds two keys, NO and SOLID_ARROW, in the enum form the bundle generator writes.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum DrawingMarkerStyleMessageBundle {

  NO,
  SOLID_ARROW,
}
