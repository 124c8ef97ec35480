/*
 * Static drawing helpers for trading lines, labels and small buttons on a ChartCanvas. Each
 * drawing method turns a price into a y pixel the same way: the provider's reference price feeds
 * the converter's value transformer, and the result is converted to pixels and truncated to int.
 * Label and button methods return the rectangle they cover. State supplies the theme colours and
 * alpha for normal, active and faded looks. getActionY moves a slave action's y clear of its
 * master's label so the two labels do not overlap.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartGraphicExtension;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.TradingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.trading.theme.TradingTheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

public final class ChartTradingStrategyHelper {
    /**
     * Alphas run from 0 to 255 and come from integer division: 3% gives 765/100 = 7, and 7% gives
     * 1785/100 = 17.
     */
    public static final int LABEL_PAN_ALPHA = getAlphaFromPercent(3);
    public static final int ACTIVE_LABEL_PAN_ALPHA = getAlphaFromPercent(7);
    public static final int NO_ALPHA = 255;
    public static final int HORIZONTAL_PADDING = 5;
    /**
     * Text x offset from the label's left edge. It starts past the symbol, which spans x+3 to x+14
     * (LABEL_GAP plus SYMBOL_SIZE).
     */
    public static final int LABEL_TEXT_POSITION = 20;
    /**
     * Labels are centred on the price line: 17/2 = 8, so a label at y spans y-8 to y+9.
     */
    public static final int LABEL_HEIGHT = 17;
    public static final int LABEL_GAP = 3;
    public static final int LABEL_RADIUS = 4;
    public static final int LABEL_TRADE_GROUP_WIDTH = 35;
    public static final int SYMBOL_SIZE = 11;
    public static final int BUTTON_WIDTH = 10;
    public static final int BUTTON_HEIGHT = 7;
    /**
     * 15% gives alpha 38 for buy colours; sell colours get 20%, which is 51.
     */
    public static final int buyColorAlpha = getAlphaFromPercent(15);
    public static final int sellColorAlpha = getAlphaFromPercent(20);

    private ChartTradingStrategyHelper() {}

    //TODO Add FADED state to model interface??
    public enum State {
        /**
         * Colours are fetched from TradingTheme on each getBackground or getBorder call. Only
         * FADED is translucent, with alpha 102; ACTIVE differs from NORMAL only in its border
         * colour.
         */
        NORMAL(TradingTheme::getLabelBackroundColor, TradingTheme::getLabelBorderColor, NO_ALPHA),
        ACTIVE(TradingTheme::getLabelBackroundColor, TradingTheme::getActiveColor, NO_ALPHA),
        FADED(TradingTheme::getLabelBackroundColor, TradingTheme::getLabelBorderColor, getAlphaFromPercent(40));

        private final int alpha;
        private final Supplier<ChartColor> backgroundSupplier;
        private final Supplier<ChartColor> borderSupplier;

        State(Supplier<ChartColor> backgroundSupplier, Supplier<ChartColor> borderSupplier, int alpha) {
            this.backgroundSupplier = backgroundSupplier;
            this.borderSupplier = borderSupplier;
            this.alpha = alpha;
        }

        public int getAlpha() {
            return alpha;
        }

        public ChartColor getBackground() {
            return backgroundSupplier.get();
        }

        public ChartColor getBorder() {
            return borderSupplier.get();
        }
    }

    public static ChartRectangle drawLabel(ChartCanvas g,
                                           int x, int width, Trading trading,
                                           PriceAxisConverter priceAxisConverter,
                                           ReferencePriceProvider provider, State state) {
        // Anything that is not an AbstractTradingAction draws nothing and gets null.
        if (trading instanceof AbstractTradingAction) {
            AbstractTradingAction action = (AbstractTradingAction) trading;
            double reference = provider.getReferencePrice();
            int y = (int) priceAxisConverter.convertPriceToPixels(priceAxisConverter.getValueTransformer()
                    .getTransformedValue(trading.getPrice(), reference));
            // The background is filled first, then the symbol and text, then the border, so the
            // border is painted over both.
            ChartRectangle r = drawLabelBackground(g, x, y, width, state);
            doDrawLabel(g, x, y, action, priceAxisConverter.getPriceFormatter(), state);
            drawLabelBorder(g, x, y, width, state);
            return r;
        }
        return null;
    }

    /**
     * Draws a horizontal line from x = 0 to width at the trading's price, using getLineStyle's
     * stroke, and returns that y.
     */
    public static int drawLine(ChartCanvas g, int width, Trading trading, ChartColor chartColor,
                               PriceAxisConverter priceAxisConverter, ReferencePriceProvider provider) {
        double reference = provider.getReferencePrice();
        int y = (int) priceAxisConverter.convertPriceToPixels(priceAxisConverter.getValueTransformer()
                .getTransformedValue(trading.getPrice(), reference));
        LineStyle lineStyle = getLineStyle(trading);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(chartColor);
        g.drawLine(0, y, width, y);
        return y;
    }

    /**
     * Builds a new list of the key's existing extensions followed by additionalList, and puts it
     * under the key. The stored collection is replaced, not modified, and a missing key starts
     * from empty.
     */
    public static void updateResultList(Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result,
                                        ChartTradingActionKey key, Collection<ChartGraphicExtension> additionalList) {
        Collection<ChartGraphicExtension> resultList = new ArrayList<>();
        Collection<ChartGraphicExtension> extensions = result.get(key);
        if (extensions != null && !extensions.isEmpty()) {
            resultList.addAll(extensions);
        }
        resultList.addAll(additionalList);
        result.put(key, resultList);
    }

    /**
     * Every style is 1 pixel wide. An order is solid when it is one of its own group's slaves and
     * short-dashed otherwise; positions are long-dashed, and anything else is short-dashed.
     */
    public static LineStyle getLineStyle(Trading trading) {
        if (trading instanceof ChartOrder) {
            ChartTradeGroup group = ((ChartTradingAction) trading).getTradeGroup();
            if (group.getSlaves().contains(trading)) {
                return new LineStyle(1, IndicatorPlotLineStyle.SOLID);
            }
            return new LineStyle(1, IndicatorPlotLineStyle.SHORTDASHED);
        } else if (trading instanceof ChartPosition) {
            return new LineStyle(1, IndicatorPlotLineStyle.LONGDASHED);
        } else {
            return new LineStyle(1, IndicatorPlotLineStyle.SHORTDASHED);
        }
    }

    public static ChartColor getChartColor(Trading trading) {
        // Actions take the buy or sell colour by side. Any other trading, such as a group, takes
        // the group colour.
        if (trading instanceof ChartTradingAction) {
            return ((ChartTradingAction) trading).getSide() == OrderSide.BUY ?
                    TradingTheme.BUY_COLOR : TradingTheme.SELL_COLOR;
        }
        return TradingTheme.GROUP_COLOR;
    }

    public static void doDrawLabel(ChartCanvas g, int x, int y, AbstractTradingAction action,
                                   PriceFormatter priceFormatter, State state) {
        drawSymbol(g, x, y, action, state);
        g.setColor(TradingTheme.getTextColor(), state.getAlpha());
        g.drawString(getDescription(action, priceFormatter),
                x + LABEL_TEXT_POSITION, y + HORIZONTAL_PADDING);
    }

    public static void drawSymbol(ChartCanvas g, int x, int y, AbstractTradingAction action, State state) {
        g.setColor(getChartColor(action), state.getAlpha());
        if (action instanceof ChartOrder) {
            // The symbol top is y-5 (BUTTON_WIDTH/2), so an 11-pixel symbol spans y-5 to y+6.
            // Orders get a circle and everything else a square.
            g.fillOval(x + LABEL_GAP, y - BUTTON_WIDTH / 2, SYMBOL_SIZE, SYMBOL_SIZE);
        } else {
            g.fillRect(x + LABEL_GAP, y - BUTTON_WIDTH / 2, SYMBOL_SIZE, SYMBOL_SIZE);
        }

        // The letter is drawn in the label background colour, so it shows as a cut-out inside the
        // coloured symbol.
        g.setColor(state.getBackground(), state.getAlpha());
        g.drawString(getSymbol(action), x + HORIZONTAL_PADDING, y + HORIZONTAL_PADDING);
    }

    public static String getSymbol(ChartTradingAction action) {
        // Stop orders show "S" and other orders "L"; non-orders show "B" or "S" by side, so "S"
        // marks both stops and sells.
        if (action instanceof ChartOrder) {
            ChartOrder order = (ChartOrder) action;
            return order.getType().isStop() ? "S" : "L";
        } else {
            return action.getSide() == OrderSide.BUY ? "B" : "S";
        }
    }

    public static int getAlphaFromPercent(int percent) {
        // Integer arithmetic truncates: 40% gives 10200/100 = 102.
        return (255 * percent) / 100;
    }

    public static ChartRectangle drawLabelBackground(ChartCanvas g, int x, int y, int width, State state) {
        // The rectangle's top is y - 8 with height 17, centring it on the price line; the
        // rectangle carries LABEL_RADIUS, while the border is drawn separately as a rounded
        // rectangle.
        ChartRectangle r = new ChartRectangle(x, y - LABEL_HEIGHT / 2, width, LABEL_HEIGHT, LABEL_RADIUS);
        g.setColor(state.getBackground(), state.getAlpha());
        g.fillRect(r);
        return r;
    }

    public static void drawLabelBorder(ChartCanvas g, int x, int y, int width, State state) {
        g.setStroke(LineStroke.SOLID, 1);
        g.setColor(state.getBorder(), state.getAlpha());
        // width - 1 keeps the one-pixel border within the filled width.
        g.drawRoundRect(x, y - LABEL_HEIGHT / 2, width - 1, LABEL_HEIGHT, LABEL_RADIUS);
    }

    public static String getDescription(Trading trading, PriceFormatter priceFormatter) {
        if (trading instanceof ChartTradingAction) {
            ChartTradingAction tradingAction = (ChartTradingAction) trading;
            // The quantity is shown as its absolute value. With no quantity, or for a non-action,
            // the quantity slot gets an empty string. The price is formatted when a formatter is
            // given and passed as the raw value otherwise.
            if (tradingAction.getQuantity() != null) {
                return L10N.getMessage(TradingMessageBundle.TRADING_LABEL,
                        Math.abs(tradingAction.getQuantity().doubleValue()),
                        priceFormatter != null ?
                                priceFormatter.format(trading.getPrice().doubleValue()) : trading.getPrice());
            }
        }
        return L10N.getMessage(TradingMessageBundle.TRADING_LABEL, "",
                priceFormatter != null ?
                        priceFormatter.format(trading.getPrice().doubleValue()) : trading.getPrice());
    }

    public static ChartRectangle drawArrowDownButton(ChartCanvas g, int x, int y) {
        // The button sits 15 pixels left of x and starts 4 below y. For example, x=100 and y=50
        // give a rectangle at (85,54) sized 10x7, with the triangle's point at (90,61) facing
        // down.
        int left = x - HORIZONTAL_PADDING - BUTTON_WIDTH;
        int top = y + 4;
        int right = left + BUTTON_WIDTH;
        int bottom = top + BUTTON_HEIGHT;
        ChartShape arrow = new ChartPolygon(new int[]{left, left + 5, right}, new int[]{top, bottom, top}, 3);

        g.setColor(TradingTheme.getActiveColor(), State.ACTIVE.getAlpha());
        g.fill(arrow);

        return new ChartRectangle(left, top, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    public static ChartRectangle drawArrowUpButton(ChartCanvas g, int x, int y) {
        int left = x - HORIZONTAL_PADDING - BUTTON_WIDTH;
        // Mirror of the down button: top is y-10 and bottom y-3, so y=50 gives 40 to 47 with the
        // point at the top. Both buttons use ACTIVE alpha, which is fully opaque.
        int top = y - LABEL_GAP - BUTTON_HEIGHT;
        int right = left + BUTTON_WIDTH;
        int bottom = top + BUTTON_HEIGHT;
        ChartShape arrow = new ChartPolygon(new int[]{left, left + 5, right}, new int[]{bottom, top, bottom}, 3);

        g.setColor(TradingTheme.getActiveColor(), State.ACTIVE.getAlpha());
        g.fill(arrow);

        return new ChartRectangle(left, top, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    public static ChartRectangle drawCancelButton(ChartCanvas g,
                                                  int labelsPaneX, int labelsPaneWidth,
                                                  ChartTradingAction activeTrading,
                                                  PriceAxisConverter priceAxisConverter,
                                                  ReferencePriceProvider provider, State state) {
        double reference = provider.getReferencePrice();
        int y = (int) priceAxisConverter.convertPriceToPixels(priceAxisConverter.getValueTransformer()
                .getTransformedValue(activeTrading.getPrice(), reference));
        // The button starts 10 pixels right of the labels pane; for OCO groups it moves another 40
        // pixels, the info label width plus 5.
        int x = labelsPaneX + labelsPaneWidth + 10;
        if (activeTrading.getTradeGroup().getType() == ChartTradeGroupType.OCO) {
            x += LABEL_TRADE_GROUP_WIDTH + 5;
        }
        int size = LABEL_HEIGHT;
        ChartRectangle r = new ChartRectangle(x, y - LABEL_HEIGHT / 2, size, size, LABEL_RADIUS);
        // The fill uses the label background at full opacity in every state; only the border and
        // the "x" take the state's alpha.
        g.setColor(TradingTheme.getLabelBackroundColor());
        g.fillRect(r);
        g.setColor(state.getBorder(), state.getAlpha());
        g.drawRoundRect(r.getX(), r.getY(),
                r.getWidth() - 1, r.getHeight() - 1, LABEL_RADIUS);
        g.setColor(TradingTheme.getTextColor(), state.getAlpha());
        g.drawString("x", x + 6, y + HORIZONTAL_PADDING - 1);
        return r;
    }

    public static ChartRectangle drawInfoLabel(ChartCanvas g, Trading trading, int labelPaneRightX,
                                               String text, PriceAxisConverter priceAxisConverter,
                                               ReferencePriceProvider provider, State state) {
        // The info label starts 5 pixels right of the labels pane at the fixed width of 35, with
        // its text inset 5 more.
        int x = labelPaneRightX + HORIZONTAL_PADDING;
        double reference = provider.getReferencePrice();
        int y = (int) priceAxisConverter.convertPriceToPixels(priceAxisConverter.getValueTransformer()
                .getTransformedValue(trading.getPrice(), reference));
        ChartRectangle ocoRect = drawLabelBackground(g, x, y, LABEL_TRADE_GROUP_WIDTH, state);
        g.setColor(TradingTheme.getTextColor(), state.getAlpha());
        g.drawString(text, x + HORIZONTAL_PADDING, y + HORIZONTAL_PADDING);
        return ocoRect;
    }

    public static int getActionY(PriceAxisConverter priceAxisConverter,
                                 ReferencePriceProvider provider, Trading master, Trading slave) {
        double reference = provider.getReferencePrice();
        int masterY = (int) priceAxisConverter.convertPriceToPixels(priceAxisConverter.getValueTransformer()
                .getTransformedValue(master.getPrice(), reference));
        // The master itself gets its own y with no spacing.
        if (master.equals(slave)) {
            return masterY;
        }
        int slaveY = (int) priceAxisConverter.convertPriceToPixels(priceAxisConverter.getValueTransformer()
                .getTransformedValue(slave.getPrice(), reference));
        // When both prices land on the same pixel, the higher-priced slave is placed above and any
        // other below; equal prices count as below.
        if (slaveY == masterY) {
            if (slave.getPrice() > master.getPrice()) {
                slaveY = masterY - 1;
            } else {
                slaveY = masterY + 1;
            }
        }
        // A slave closer than 20 pixels (label height 17 plus gap 3) is pushed out. For example,
        // masterY=100 and slaveY=98 give min(98, 80) = 80, and slaveY=105 gives 120; slaves
        // farther away keep their own y.
        if (slaveY < masterY) {
            slaveY = Math.min(slaveY, masterY - LABEL_HEIGHT - LABEL_GAP);
        } else {
            slaveY = Math.max(slaveY, masterY + LABEL_HEIGHT + LABEL_GAP);
        }
        return slaveY;
    }
}
