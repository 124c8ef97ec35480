/*
 * Turns plain tooltip text into Swing HTML, with each line break becoming <br>, and returns null
 * when the text is empty.
 */
package com.fenvetro.dxchartpro.swing.util;

public class TooltipUtils {

    public static String prepareToolTip(String toolTipText) {
        String result = toolTipText;
        if (result.isEmpty()) {
            return null;
        }
        // \r\n is tried first, so "a\r\nb\nc" becomes "a<br>b<br>c".
        result = result.replaceAll("\r\n|\n", StringUtils.HTML_LINE_SEPARATOR);
        return String.format("<html>%s</html>", result);
    }


    private TooltipUtils() {

    }
}
