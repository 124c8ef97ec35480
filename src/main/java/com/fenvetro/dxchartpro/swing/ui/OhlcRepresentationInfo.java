/*
 * Builds two fixed lookup tables that give each chart representation an icon and a localized
 * display name. Both tables are filled once, when the class is first initialized, and are only
 * read afterwards through the two static getters. The private constructor means no instances
 * exist, and nothing writes to either map after the static block.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.AreaTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.BarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.BaselineTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.CandleTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HeikinAshiTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HistogramTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HlcBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HollowTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.LineTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.RangeBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.RenkoTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.ScatterTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.TickTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.TrendTunable;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Maps {@link OhlcRepresentation} to icons and names.
 */
public class OhlcRepresentationInfo {

    /**
     * EnumMap keys on the enum constant itself. Calling get with null, or with a constant that was
     * never put, returns null rather than throwing, and the getters pass that null on.
     */
    private static final Map<OhlcRepresentation, ImageIcon> ICON_MAP = new EnumMap<OhlcRepresentation, ImageIcon>(OhlcRepresentation.class);
    private static final Map<OhlcRepresentation, String> TEXT_MAP = new EnumMap<OhlcRepresentation, String>(OhlcRepresentation.class);

    static {
        // getResource resolves each image name relative to the package of the class it is called
        // on. All the tunable classes used here share one package, so the class chosen only fixes
        // that folder. If an image is absent, getResource returns null and new ImageIcon throws on
        // it; class initialization then fails, and the first use of this class raises
        // ExceptionInInitializerError.
        ICON_MAP.put(OhlcRepresentation.AREA, new ImageIcon(AreaTunable.class.getResource("display_area.png")));
        ICON_MAP.put(OhlcRepresentation.BAR, new ImageIcon(BarTunable.class.getResource("display_bar.png")));
        ICON_MAP.put(OhlcRepresentation.CANDLE, new ImageIcon(CandleTunable.class.getResource("display_candle.png")));
        // Using CandleTunable is enough here, because only its package matters for the resource
        // lookup.
        ICON_MAP.put(OhlcRepresentation.EQUIVOLUME, new ImageIcon(CandleTunable.class.getResource("display_equivolume.png")));
        ICON_MAP.put(OhlcRepresentation.HEIKIN_ASHI, new ImageIcon(HeikinAshiTunable.class.getResource("display_heikinAshi.png")));
        ICON_MAP.put(OhlcRepresentation.HLC_BAR, new ImageIcon(HlcBarTunable.class.getResource("display_hlcBar.png")));
        ICON_MAP.put(OhlcRepresentation.HOLLOW, new ImageIcon(HollowTunable.class.getResource("display_hollow.png")));
        ICON_MAP.put(OhlcRepresentation.LINE, new ImageIcon(LineTunable.class.getResource("display_line.png")));
        ICON_MAP.put(OhlcRepresentation.RANGE_BAR, new ImageIcon(RangeBarTunable.class.getResource("display_range_bar.png")));
        ICON_MAP.put(OhlcRepresentation.RENKO, new ImageIcon(RenkoTunable.class.getResource("display_renko.png")));
        ICON_MAP.put(OhlcRepresentation.TICK, new ImageIcon(TickTunable.class.getResource("display_tick.png")));
        ICON_MAP.put(OhlcRepresentation.BASELINE, new ImageIcon(BaselineTunable.class.getResource("display_baseline.png")));
        ICON_MAP.put(OhlcRepresentation.TREND, new ImageIcon(TrendTunable.class.getResource("display_trend.png")));
        ICON_MAP.put(OhlcRepresentation.SCATTER, new ImageIcon(ScatterTunable.class.getResource("display_scatter.png")));
        ICON_MAP.put(OhlcRepresentation.HISTOGRAM, new ImageIcon(HistogramTunable.class.getResource("display_histogram.png")));

        // Each name is resolved through L10N once, here, and the stored string is returned on
        // every later call. Nothing refreshes this table afterwards.
        TEXT_MAP.put(OhlcRepresentation.AREA, L10N.getMessage(SymbolTunableMessageBundle.AREA));
        TEXT_MAP.put(OhlcRepresentation.BAR, L10N.getMessage(SymbolTunableMessageBundle.BAR));
        TEXT_MAP.put(OhlcRepresentation.CANDLE, L10N.getMessage(SymbolTunableMessageBundle.CANDLE));
        TEXT_MAP.put(OhlcRepresentation.EQUIVOLUME, L10N.getMessage(SymbolTunableMessageBundle.EQUIVOLUME));
        TEXT_MAP.put(OhlcRepresentation.HEIKIN_ASHI, L10N.getMessage(SymbolTunableMessageBundle.HEIKIN_ASHI));
        TEXT_MAP.put(OhlcRepresentation.HLC_BAR, L10N.getMessage(SymbolTunableMessageBundle.HLC_BAR));
        TEXT_MAP.put(OhlcRepresentation.HOLLOW, L10N.getMessage(SymbolTunableMessageBundle.HOLLOW));
        TEXT_MAP.put(OhlcRepresentation.LINE, L10N.getMessage(SymbolTunableMessageBundle.LINE));
        TEXT_MAP.put(OhlcRepresentation.RANGE_BAR, L10N.getMessage(SymbolTunableMessageBundle.RANGE_BAR));
        TEXT_MAP.put(OhlcRepresentation.RENKO, L10N.getMessage(SymbolTunableMessageBundle.RENKO));
        TEXT_MAP.put(OhlcRepresentation.TICK, L10N.getMessage(SymbolTunableMessageBundle.TICK));
        TEXT_MAP.put(OhlcRepresentation.BASELINE, L10N.getMessage(SymbolTunableMessageBundle.BASELINE));
        TEXT_MAP.put(OhlcRepresentation.TREND, L10N.getMessage(SymbolTunableMessageBundle.TREND));
        TEXT_MAP.put(OhlcRepresentation.SCATTER, L10N.getMessage(SymbolTunableMessageBundle.SCATTER));
        TEXT_MAP.put(OhlcRepresentation.HISTOGRAM, L10N.getMessage(SymbolTunableMessageBundle.HISTOGRAM));
    }

    /**
     * Returns the one icon instance held in the table, so every caller gets the same object. A
     * representation not put in the static block yields null.
     */
    public static ImageIcon getIcon(OhlcRepresentation ohlcRepresentation) {
        return ICON_MAP.get(ohlcRepresentation);
    }

    /**
     * Same lookup for names: it returns null for a representation missing from the static block or
     * for a null argument.
     */
    public static String getText(OhlcRepresentation ohlcRepresentation) {
        return TEXT_MAP.get(ohlcRepresentation);
    }

    private OhlcRepresentationInfo() { }
}
