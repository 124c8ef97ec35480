/*
 * Static drawing helpers for the trading overlay. Each helper converts a trading item's price into
 * a pixel y and draws a line, label, symbol or small button relative to that y on a ChartCanvas.
 * drawLabel paints in a fixed order: the background, then the symbol and text, then the border.
 * The State enum supplies the colors and alpha that every step of one label shares. Methods return
 * the drawn rectangle or the y position, which callers keep as hit areas, and getActionY spaces a
 * slave label away from its master label.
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
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

public final class ChartTradingStrategyHelper {
    private ChartTradingStrategyHelper() {}

    /**
     * Integer math gives 255 * 3 / 100 = 7 for the idle pane and 255 * 7 / 100 = 17 for the active
     * pane.
     */
    public static final int LABEL_PAN_ALPHA = getAlphaFromPercent(3);
    public static final int ACTIVE_LABEL_PAN_ALPHA = getAlphaFromPercent(7);

    /**
     * Equals getAlphaFromPercent(100), which is fully opaque on the 0 to 255 scale.
     */
    public static final int NO_ALPHA = 255;

    public static final int HORIZONTAL_PADDING = 5;

    /**
     * Text starts 20 px right of the label's x. This clears the symbol, which is drawn from x + 3
     * and is 11 px wide, so it ends at x + 14.
     */
    public static final int LABEL_TEXT_POSITION = 20;
    /**
     * A label is centered on its price y with a top of y - 17 / 2 = y - 8, so it covers y - 8 to y
     * + 9.
     */
    public static final int LABEL_HEIGHT = 17;
    public static final int LABEL_GAP = 3;
    public static final int LABEL_RADIUS = 4;
    public static final int LABEL_TRADE_GROUP_WIDTH = 35;

    public static final int SYMBOL_SIZE = 11;

    public static final int BUTTON_WIDTH = 10;

    public static final int BUTTON_HEIGHT = 7;

    /**
     * Colors are read through suppliers on every call, so a change in TradingTheme shows up at the
     * next paint. FADED uses 255 * 40 / 100 = 102 alpha.
     */
    public enum State {
        NORMAL(TradingTheme::getLabelBackroundColor, TradingTheme::getLabelBorderColor, NO_ALPHA),
        ACTIVE(TradingTheme::getLabelBackroundColor, TradingTheme::getActiveColor, NO_ALPHA),
        FADED(TradingTheme::getLabelBackroundColor, TradingTheme::getLabelBorderColor, getAlphaFromPercent(40));

        private final Supplier<ChartColor> backgroundSupplier;
        private final Supplier<ChartColor> borderSupplier;
        private final int alpha;

        State(Supplier<ChartColor> backgroundSupplier, Supplier<ChartColor> borderSupplier, int alpha) {
            this.backgroundSupplier = backgroundSupplier;
            this.borderSupplier = borderSupplier;
            this.alpha = alpha;
        }

        public ChartColor getBackground() {
            return backgroundSupplier.get();
        }

        public ChartColor getBorder() {
            return borderSupplier.get();
        }

        public int getAlpha() {
            return alpha;
        }
    }

    /**
     * Only AbstractTradingAction items get a label; anything else draws nothing and returns null.
     * The returned rectangle is the background area.
     */
    public static ChartRectangle drawLabel(ChartCanvas g, int x, int width, Trading trading,
        PriceAxisConverter priceConverter, ReferencePriceProvider provider, State state) {
        if (trading instanceof AbstractTradingAction) {
            AbstractTradingAction action = (AbstractTradingAction) trading;
            int y = ChartConverter.convertPriceToPixels(trading.getPrice(), priceConverter, provider);
            ChartRectangle r = drawLabelBackground(g, x, y, width, state);
            doDrawLabel(g, x, y, action, priceConverter.getPriceFormatter(), state);
            drawLabelBorder(g, x, y, width, state);
            return r;
        }
        return null;
    }

    /**
     * The line runs from pixel 0 to width at the item's price y, using the stroke from
     * getLineStyle. The y is returned so callers can record it.
     */
    public static int drawLine(ChartCanvas g, int width, Trading trading, ChartColor chartColor,
        PriceAxisConverter priceConverter, ReferencePriceProvider provider) {
        int y = ChartConverter.convertPriceToPixels(trading.getPrice(), priceConverter, provider);
        LineStyle lineStyle = getLineStyle(trading);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(chartColor);
        g.drawLine(0, y, width, y);
        return y;
    }

    /**
     * A new list holds the existing entries followed by additionalList, and it replaces the map
     * entry. The stored collection is never mutated, which matters because the paint methods store
     * fixed-size Arrays.asList lists that would reject addAll. A missing or empty entry simply
     * yields a copy of additionalList.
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
     * Every style is 1 px wide. An order is drawn solid when its trade group's slave collection
     * contains it and short-dashed otherwise. Positions are long-dashed, and anything else is
     * short-dashed.
     */
    public static LineStyle getLineStyle(Trading trading) {
        if (trading instanceof ChartOrder) {
            ChartTradeGroup group = ((ChartTradingAction) trading).getTradeGroup();
            if (group.getSlaves().contains(trading)) {
                return new LineStyle(1, IndicatorPlotLineStyle.SOLID);
            } else {
                return new LineStyle(1, IndicatorPlotLineStyle.SHORTDASHED);
            }
        } else if (trading instanceof ChartPosition) {
            return new LineStyle(1, IndicatorPlotLineStyle.LONGDASHED);
        } else {
            return new LineStyle(1, IndicatorPlotLineStyle.SHORTDASHED);
        }
    }

    /**
     * Actions take the buy or sell color from their side; every other Trading gets the group
     * color.
     */
    public static ChartColor getChartColor(Trading trading) {
        if (trading instanceof ChartTradingAction) {
            return ((ChartTradingAction) trading).getSide() == OrderSide.BUY ? TradingTheme.BUY_COLOR : TradingTheme.SELL_COLOR;
        } else {
            return TradingTheme.GROUP_COLOR;
        }
    }

    /**
     * The text baseline y + 5 sits inside the label, which spans y - 8 to y + 9. Text alpha
     * follows the state, so faded labels fade their text too.
     */
    public static void doDrawLabel(ChartCanvas g, int x, int y, AbstractTradingAction action,
        PriceFormatter priceFormatter, State state) {
        drawSymbol(g, x, y, action, state);
        g.setColor(TradingTheme.getTextColor(), state.getAlpha());
        g.drawString(getDescription(action, priceFormatter), x + LABEL_TEXT_POSITION, y + 5);
    }

    /**
     * Orders get an 11 px circle and other actions an 11 px square, spanning y - 5 to y + 6. The
     * letter is drawn in the state's background color so it reads as cut out of the shape.
     */
    public static void drawSymbol(ChartCanvas g, int x, int y, AbstractTradingAction action, State state) {
        g.setColor(getChartColor(action), state.getAlpha());
        if (action instanceof ChartOrder) {
            g.fillOval(x + 3, y - 5, SYMBOL_SIZE, SYMBOL_SIZE);
        } else {
            g.fillRect(x + 3, y - 5, SYMBOL_SIZE, SYMBOL_SIZE);
        }
        g.setColor(state.getBackground(), state.getAlpha());
        g.drawString(getSymbol(action), x + 5, y + 5);
    }

    /**
     * Orders show S for stop order types and L otherwise. Other actions show B or S by side, so S
     * can mean either a stop order or a sell.
     */
    public static String getSymbol(ChartTradingAction action) {
        if (action instanceof ChartOrder) {
            ChartOrder order = (ChartOrder) action;
            return order.getType().isStop() ? "S" : "L";
        } else {
            return action.getSide() == OrderSide.BUY ? "B" : "S";
        }
    }

    /**
     * These work out to 255 * 15 / 100 = 38 and 255 * 20 / 100 = 51.
     */
    public static final int buyColorAlpha = getAlphaFromPercent(15);
    public static final int sellColorAlpha = getAlphaFromPercent(20);

    /**
     * Multiplying before dividing keeps integer precision, and the result truncates: 3 gives 7, 40
     * gives 102 and 100 gives 255.
     */
    public static int getAlphaFromPercent(int percent) {
        return 255 * percent / 100;
    }

    /**
     * The rounded rectangle is filled in the state's background color and alpha. It is returned
     * for use as the label's hit area.
     */
    public static ChartRectangle drawLabelBackground(ChartCanvas g, int x, int y, int width, State state) {
        ChartRectangle r = new ChartRectangle(x, y - LABEL_HEIGHT / 2, width, LABEL_HEIGHT, LABEL_RADIUS);
        g.setColor(state.getBackground(), state.getAlpha());
        g.fillRect(r);
        return r;
    }

    /**
     * The stroke is reset to solid 1 px because drawLine may have left a dashed stroke on the
     * canvas. The width is reduced by 1 so the right edge falls on the last filled pixel.
     */
    public static void drawLabelBorder(ChartCanvas g, int x, int y, int width, State state) {
        g.setStroke(LineStroke.SOLID, 1);
        g.setColor(state.getBorder(), state.getAlpha());
        g.drawRoundRect(x, y - LABEL_HEIGHT / 2, width - 1, LABEL_HEIGHT, LABEL_RADIUS);
    }

    /**
     * The quantity slot gets the absolute quantity, so any sign is dropped. Without a quantity, or
     * for a non-action, it gets an empty string. The price is formatted when a formatter is given
     * and passed as the raw value otherwise.
     */
    public static String getDescription(Trading trading, PriceFormatter priceFormatter) {
        if (trading instanceof ChartTradingAction) {
            ChartTradingAction tradingAction = (ChartTradingAction) trading;
            if (tradingAction.getQuantity() != null) {
                return L10N.getMessage(TradingMessageBundle.TRADING_LABEL,
                        new Object[]{Math.abs(tradingAction.getQuantity().doubleValue()), priceFormatter != null ? priceFormatter.format(trading.getPrice()) : trading.getPrice()});
            }
        }
        return L10N.getMessage(TradingMessageBundle.TRADING_LABEL,
                new Object[]{"", priceFormatter != null ? priceFormatter.format(trading.getPrice()) : trading.getPrice()});
    }

    /**
     * The button sits 15 px left of x, starting 4 px below y. For example, x = 100 and y = 50 give
     * a box from 85 to 95 across and 54 to 61 down, with the triangle's apex at (90, 61) pointing
     * down. The box is returned for hit testing.
     */
    public static ChartRectangle drawArrowDownButton(ChartCanvas g, int x, int y) {
        int left = x - HORIZONTAL_PADDING - BUTTON_WIDTH;
        int width = BUTTON_WIDTH;
        int top = y + LABEL_GAP + 1;
        int height = BUTTON_HEIGHT;
        int right = left + width;
        int bottom = top + height;
        ChartShape arrow = new ChartPolygon(new int[]{left, left + width / 2, right}, new int[]{top, bottom, top}, 3);
        g.setColor(TradingTheme.getActiveColor(), State.ACTIVE.getAlpha());
        g.fill(arrow);
        return new ChartRectangle(left, top, width, height);
    }

    /**
     * This mirrors the down button above y: its top is y - 3 - 7 = y - 10 and its bottom is y - 3,
     * with the apex at the top.
     */
    public static ChartRectangle drawArrowUpButton(ChartCanvas g, int x, int y) {
        int left = x - HORIZONTAL_PADDING - BUTTON_WIDTH;
        int width = BUTTON_WIDTH;
        int top = y - LABEL_GAP - BUTTON_HEIGHT;
        int height = BUTTON_HEIGHT;
        int right = left + width;
        int bottom = top + height;
        ChartShape arrow = new ChartPolygon(new int[]{left, left + width / 2, right}, new int[]{bottom, top, bottom}, 3);
        g.setColor(TradingTheme.getActiveColor(), State.ACTIVE.getAlpha());
        g.fill(arrow);
        return new ChartRectangle(left, top, width, height);
    }

    /**
     * The button is a 17 px square placed 10 px right of the labels pane, with its top at y - 8 to
     * match the label. In an OCO group it moves a further 35 + 5 = 40 px right to clear the group
     * label. The fill is opaque, while the border and the "x" use the state's alpha.
     */
    public static ChartRectangle drawCancelButton(ChartCanvas g, int labelsPaneX, int labelsPaneWidth,
        ChartTradingAction activeTrading, PriceAxisConverter priceConverter, ReferencePriceProvider provider, State state) {
        int y = ChartConverter.convertPriceToPixels(activeTrading.getPrice(), priceConverter, provider);
        int x = labelsPaneX + labelsPaneWidth + HORIZONTAL_PADDING * 2;

        if (activeTrading.getTradeGroup().getType() == ChartTradeGroupType.OCO) {
            x += LABEL_TRADE_GROUP_WIDTH + HORIZONTAL_PADDING;
        }

        int size = LABEL_HEIGHT;

        ChartRectangle r = new ChartRectangle(x, y - 8, size, size, LABEL_RADIUS);
        g.setColor(TradingTheme.getLabelBackroundColor());
        g.fillRect(r);
        g.setColor(state.getBorder(), state.getAlpha());
        g.drawRoundRect(r.getX(), r.getY(), r.getWidth() - 1, r.getHeight() - 1, LABEL_RADIUS);
        g.setColor(TradingTheme.getTextColor(), state.getAlpha());

        g.drawString("x", x + HORIZONTAL_PADDING + 1, y + HORIZONTAL_PADDING - 1);
        return r;
    }

    /**
     * This draws a 35 px wide label background, without a border, 5 px right of the given x at the
     * item's price y. It then draws the text in the state's alpha and returns the background
     * rectangle.
     */
    public static ChartRectangle drawInfoLabel(ChartCanvas g, Trading trading, int labelPaneRightX,
        String text, PriceAxisConverter priceConverter, ReferencePriceProvider provider, State state) {
        int x = labelPaneRightX + HORIZONTAL_PADDING;

        int y = ChartConverter.convertPriceToPixels(trading.getPrice(), priceConverter, provider);
        ChartRectangle ocoRect = drawLabelBackground(g, x, y, LABEL_TRADE_GROUP_WIDTH, state);

        g.setColor(TradingTheme.getTextColor(), state.getAlpha());
        g.drawString(text, x + HORIZONTAL_PADDING, y + HORIZONTAL_PADDING);
        return ocoRect;
    }

    /**
     * Returns the y position of the slave label, pushed away from the master label so that both fit.
     */
    public static int getActionY(PriceAxisConverter priceConverter, ReferencePriceProvider provider,
        Trading master, Trading slave) {
        int masterY = ChartConverter.convertPriceToPixels(master.getPrice(), priceConverter, provider);
        // A slave that is the master itself stays on the master's line.
        if (master.equals(slave)) {
            return masterY;
        }
        int slaveY = ChartConverter.convertPriceToPixels(slave.getPrice(), priceConverter, provider);
        // When both prices land on the same pixel, the slave is nudged 1 px: up for a higher
        // price, down otherwise, including equal prices. This tells the next step which side to
        // push toward.
        if (slaveY == masterY) {
            if (slave.getPrice() > master.getPrice()) {
                slaveY = masterY - 1;
            } else {
                slaveY = masterY + 1;
            }
        }
        // This enforces a gap of at least 17 + 3 = 20 px. With masterY = 100, a slave at 95 moves
        // to 80 and one at 110 moves to 120, while one at 150 stays where it is.
        if (slaveY < masterY) {
            slaveY = Math.min(slaveY, masterY - LABEL_HEIGHT - LABEL_GAP);
        } else {
            slaveY = Math.max(slaveY, masterY + LABEL_HEIGHT + LABEL_GAP);
        }
        return slaveY;
    }
}
