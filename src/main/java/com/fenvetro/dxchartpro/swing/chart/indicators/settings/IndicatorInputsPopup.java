/*
 * A popup that shows an indicator's name at the top, its IndicatorSettingsPanel in the centre and
 * an Add button at the lower left. The button is exposed through getAddButton so that callers can
 * attach its action. After the content is set, the popup positions itself against the parent
 * window's screen location.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;

import javax.swing.AbstractButton;

@Deprecated
public class IndicatorInputsPopup extends SmartPopup {

    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * Created during field initialisation, before the constructor body runs, so buildSouthPanel
     * can place it and getAddButton always returns the same instance.
     */
    private final AbstractButton addButton =
        DxJButtonFactory.createJButton(ChartControlsMessageBundle.ADD_BUTTON);

    @Deprecated
    public IndicatorInputsPopup(Window parent, StudyModel studyModel) {
        super(parent, "", null);
        setResizable(false);
        Container panel = DxJPanelFactory.createJPanel(new BorderLayout(
            styles.INDICATORS_INPUTS_POPUP_HORIZONTAL_GAP,
            styles.INDICATORS_INPUTS_POPUP_VERTICAL_GAP
        ));
        String popupText = LabelsUtil.buildLabelMessage(studyModel.getIndicatorSubscription().getIndicator().getName());
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorInputsPopupLabelId(popupText), popupText), BorderLayout.NORTH);
        panel.add(buildSettingsPanel(studyModel), BorderLayout.CENTER);
        panel.add(buildSouthPanel(), BorderLayout.SOUTH);
        setPopupContent(panel);

        // Puts the popup to the left of the parent with their top edges aligned, using the popup's
        // width at this point. For example, a parent at (800, 200) and a popup 300 wide give (500,
        // 200).
        Point p = parent.getLocationOnScreen();
        setLocation(p.x - this.getWidth(), p.y);
    }

    public AbstractButton getAddButton() {
        return addButton;
    }

    private TunableView<?> buildSettingsPanel(StudyModel studyModel) {
        TunableView<?> settingsPanel = new IndicatorSettingsPanel(studyModel);
        // The settings panel is filled before it is placed in the popup, so its editors exist when
        // the layout is built.
        settingsPanel.fillPanel(null);
        return settingsPanel;
    }

    private Container buildSouthPanel() {
        Container southPanel = DxJPanelFactory.createJPanel(new BorderLayout());
        southPanel.add(addButton, BorderLayout.WEST);
        return southPanel;
    }
}
