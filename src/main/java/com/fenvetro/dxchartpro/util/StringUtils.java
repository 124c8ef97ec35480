/*
 * Supplies fixed separator strings and the display names of two script packages, kept both as
 * public static fields and as private fields behind accessors.
 */
package com.fenvetro.dxchartpro.util;

public class StringUtils {

  public static final String EMPTY = "";
  public static final String DOT_STRING = ".";
  public static final String DASH_STRING = "-";
  public static final String COLON_STRING = ":";
  public static final char DOT_CHAR = '.';

  public static String DX_STUDIES_PACKAGE_NAME = "Dx Studies";
  public static String TASTY_SCRIPTS_PACKAGE_NAME = "Dx indicators";
  /**
   * Built once from TASTY_SCRIPTS_PACKAGE_NAME when the class loads; reassigning that field
   * afterwards leaves this suffix unchanged.
   */
  public static String TASTY_SCRIPTS_PACKAGE_NAME_SUFFIX = " (" + TASTY_SCRIPTS_PACKAGE_NAME + ")";

  private static String dxStudiesPackageName="Dx Studies";
  private static String tastyScriptsPackageName="Dx indicators";
  /**
   * Also computed only at initialisation, and setTastyScriptsPackageName does not rebuild it. Both
   * setters are needed to keep name and suffix matching; for example, the name Dx indicators gives
   * the suffix " (Dx indicators)".
   */
  private static String tastyScriptsPackageNameSuffix =" ("+tastyScriptsPackageName+")";

  private StringUtils(){}

  public static String getDxStudiesPackageName() {
    return dxStudiesPackageName;
  }

  public static void setDxStudiesPackageName(String dxStudiesPackageName) {
    StringUtils.dxStudiesPackageName = dxStudiesPackageName;
  }

  public static String getTastyScriptsPackageName() {
    return tastyScriptsPackageName;
  }

  public static void setTastyScriptsPackageName(String tastyScriptsPackageName) {
    StringUtils.tastyScriptsPackageName = tastyScriptsPackageName;
  }

  public static String getTastyScriptsPackageNameSuffix() {
    return tastyScriptsPackageNameSuffix;
  }

  public static void setTastyScriptsPackageNameSuffix(String tastyScriptsPackageNameSuffix) {
    StringUtils.tastyScriptsPackageNameSuffix = tastyScriptsPackageNameSuffix;
  }
}
