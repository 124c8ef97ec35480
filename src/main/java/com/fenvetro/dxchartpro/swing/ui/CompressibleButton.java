/*
 * Button that drops its label at rate 1 and keeps only the icon. It measures both sizes at
 * construction and ends that step with no text, so it starts icon-only until shrink(0) is called.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

public class CompressibleButton extends JButton implements CompressibleComponent {
    private final String text;
    private final Dimension[] compressedSizes = new Dimension[2];

    public CompressibleButton(String text, Icon icon) {
        super(icon);
        this.text = text;
        setText(text);
        compressedSizes[0] = getPreferredSize();
        setText(null);
        compressedSizes[1] = getPreferredSize();
    }

    @Override
    public void shrink(int rate) {
        // revalidate makes the layout pick up the new preferred size.
        setText(rate == 0 ? text : null);
        revalidate();
    }

    @Override
    public Dimension getCompressedSize(int rate) {
        return compressedSizes[rate];
    }

    @Override
    public int getMaximumRate() {
        return 1;
    }

}
