/*
 * Carries an indicator subscription through drag and drop as a JSON string. The subscription is
 * serialized once with the shared Gson configuration when the object is constructed, and exactly
 * one flavor is offered.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.configuration.utils.GsonBuilderFactory;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.google.gson.Gson;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transferable used in DnD which wraps json-string serialized {@link com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription}
 */
public class IndicatorSubscriptionTransferable implements Transferable {
    /**
     * The flavor's representation class is String, so the transferred data is the JSON text rather
     * than a subscription object.
     */
    public static final DataFlavor INDICATOR_SUBSCRIPTION_FLAVOR = new DataFlavor(String.class, "dxChartPro Indicator Subscription");
    private static final DataFlavor[] FLAVORS = {INDICATOR_SUBSCRIPTION_FLAVOR};

    private Gson gson = GsonBuilderFactory.getGsonBuilder().create();
    private final String subscriptionInJson;

    public IndicatorSubscriptionTransferable(ChartlessIndicatorSubscription sub) {
        // Serialized immediately, so later changes to the subscription are not reflected in the
        // transferred data.
        subscriptionInJson = gson.toJson(sub);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return INDICATOR_SUBSCRIPTION_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any flavor other than the indicator subscription flavor is rejected with
        // UnsupportedFlavorException.
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);

        return subscriptionInJson;
    }
}
