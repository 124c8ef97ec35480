/*
 * Checks message lookup through the global L10N provider. It covers English texts with argument
 * substitution, Japanese falling back to the English text, and the fallback provider returning the
 * constant's name. It also checks a provider that asks an external conveyor for keys its bundles
 * lack.
 */
package com.fenvetro.dxchartpro.localization.dxl10n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.CandlePrice;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.FallbackMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.localization.api.MessageConveyor;
import com.fenvetro.localization.api.TrivialMessageConveyor;
import org.junit.jupiter.api.Test;

class L10NTest {
    /**
     * A key that is in no bundle, so only the external conveyor can answer it.
     */
    private enum Unbundled { KEY }

    @Test
    void englishTextWithArgumentsJapaneseFallsBackAndFallbackGivesName() {
        // L10N keeps one provider statically; each switch below replaces it for all later lookups.
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        assertEquals("Trend line", L10N.getMessage(DrawingMode.TREND_LINE));
        // The three arguments fill in the note text, the time and the price, in that order.
        assertEquals("Text note \"Buy\" at 10:30, 12.5",
                L10N.getMessage(DrawingPaintersMessageBundle.TEXT_NOTE_AT, "Buy", "10:30", "12.5"));
        assertEquals("Group 1", L10N.getMessage(LinkMode.GROUP1));
        // A dxFeed enum key is also expected to resolve, giving "Bid".
        assertEquals("Bid", L10N.getMessage(CandlePrice.BID));

        L10N.setMessageProvider(new DxL10NMessageProvider("ja"));
        // The Japanese provider is expected to give the English text for this key.
        assertEquals("Trend line", L10N.getMessage(DrawingMode.TREND_LINE));

        L10N.setMessageProvider(new FallbackMessageProvider());
        // The fallback gives the constant's name and ignores the extra argument 1.
        assertEquals("TREND_LINE", L10N.getMessage(DrawingMode.TREND_LINE, 1));
    }

    @Test
    void externalConveyorAnswersWhatBundlesLack() {
        MessageConveyor external = new TrivialMessageConveyor() {
            @Override
            public String getMessage(Enum<?> key) {
                // Returns null for every other key; the provider is still expected to give the
                // bundle text for TREND_LINE.
                return key == Unbundled.KEY ? "external" : null;
            }
        };
        DxL10NMessageProvider provider = new DxL10NMessageProvider(external);
        assertEquals("Trend line", provider.getMessage(DrawingMode.TREND_LINE));
        // The external conveyor supplies the text for a key that no bundle holds.
        assertEquals("external", provider.getMessage(Unbundled.KEY));
    }
}
