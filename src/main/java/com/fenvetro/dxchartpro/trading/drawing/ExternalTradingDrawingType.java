/*
 * Drawing type for trading lines whose menu title maps trading enum values to their localized
 * message keys.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingType;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public class ExternalTradingDrawingType extends ExternalDrawingType {

    public ExternalTradingDrawingType(Enum<?> mode, Enum<?> title) {
        // Raw casts let generic Enum arguments pass to the parent constructor.
        super((Enum)mode, (Enum) title);
    }

    @Override
    public String getMenuTitle() {
        return L10N.getMessage(convertType(title));
    }

    /**
     * Any enum that is not a TradingDrawingTypeEnum is passed through unchanged, so other titles
     * still resolve.
     */
    private static Enum<?> convertType(Enum<?> title) {
        if (!(title instanceof TradingDrawingTypeEnum)) {
            return title;
        }
        return ((TradingDrawingTypeEnum) title).getLocalizedEnum();
    }

}
