/*
 * Item contract that supplies the text and the icon for a compressible dropdown entry.
 */
package com.fenvetro.dxchartpro.swing.ui;

import javax.swing.Icon;

public interface CompressibleDropdownItem {
    String getText();

    Icon getRepresentationIcon();
}
