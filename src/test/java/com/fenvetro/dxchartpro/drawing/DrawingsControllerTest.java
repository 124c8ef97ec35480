/*
 * Drives InternalDrawings and ExternalDrawings through a stub DrawingsController and records every
 * notification in the told list. The own helper connects a drawings object to that controller, to
 * a model listener and to a drawing listener, each of which adds its own marker, so tests can
 * compare the exact order of notifications. The first test adds, clones, hides and removes
 * internal drawings whose models live in a map keyed by symbol. The second feeds Mark models
 * through ExternalDrawingData and checks in-place updates and the change callback.
 */
package com.fenvetro.dxchartpro.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.ChartInstrumentBuilder;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.base.Drawings;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawings;
import com.fenvetro.dxchartpro.drawing.impl.DefaultDrawingManager;
import com.fenvetro.dxchartpro.drawing.impl.DrawingPaintersFactory;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartInstrumentType;
import com.fenvetro.dxchartpro.model.ExternalDrawingData;
import com.fenvetro.dxchartpro.model.ExternalDrawingListener;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DrawingsControllerTest {
    /**
     * Shared with the chart configuration and read by isVisible, so hiding all drawings here
     * affects every drawing in the test.
     */
    final ChartSettings settings = new ChartSettings();
    final DefaultDrawingManager manager = new DefaultDrawingManager();
    /**
     * Markers in call order: "owner" from onRecreateDrawings, an event name from the model
     * listener, and "listener" from the drawing listener.
     */
    final List<String> told = new ArrayList<>();

    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty told
     * list and a freshly registered manager.
     */
    DrawingsControllerTest() {
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        new DrawingPaintersFactory().registerDrawings(manager);
    }

    <D extends Drawings<Drawing<?>, DrawingsController>> D own(D drawings, Map<String, List<DrawingModel>> models) {
        // The controller hands out the given map and ignores setDrawingModels, so the drawings
        // read and change that very map.
        drawings.setOwnerAndListener(new DrawingsController() {
            public Drawings<?, ?> getDrawings() { return drawings; }
            public DrawingModels getDrawingModels() {
                return new DrawingModels() {
                    public Map<String, List<DrawingModel>> getDrawingModels() { return models; }
                    public void setDrawingModels(Map<String, List<DrawingModel>> m) { }
                };
            }
            public void onRecreateDrawings() { told.add("owner"); }
        }, event -> told.add(event.name()));
        drawings.addDrawingListener(() -> told.add("listener"));
        return drawings;
    }

    @Test
    void controllerAddsDuplicatesHidesAndRemovesDrawingsAndTellsItsListeners() throws Exception {
        ChartData<Object> data = new ChartData<>(new ChartSpecification() {
            public boolean isVolumeEnabled() { return false; }
            public boolean usePriceAxisMultiplier() { return false; }
        }, new ChartConfiguration(settings));
        // The instrument's symbol, AAPL, is the key whose list receives the models below.
        data.setInstrument(ChartInstrumentBuilder.builder().setSymbol("AAPL").setType(ChartInstrumentType.STOCK)
            .setPriceIncrements(PriceIncrements.valueOf(0.01)).build());
        // Both the map and its list are mutable, because adding and removing drawings change the
        // list in place.
        Map<String, List<DrawingModel>> models = new HashMap<>(Map.of("AAPL", new ArrayList<>()));
        InternalDrawings<Drawing<?>, DrawingsController> drawings = own(new InternalDrawings<>(manager, data), models);

        TrendLineModel line = new TrendLineModel(settings);
        drawings.addDrawing(line);
        drawings.addDrawing(line.clone());
        // Each add first asks the owner to recreate the drawings and then tells the drawing
        // listeners.
        assertEquals(List.of("owner", "listener", "owner", "listener"), told);
        assertEquals(2, drawings.getDrawingsList().size());
        TrendLineModel copy = (TrendLineModel) models.get("AAPL").get(1);
        // The clone must hold its own first point, not the original's.
        assertNotSame(line.getFirstPoint(), copy.getFirstPoint());

        // Cleared so that only the events from the next change are compared.
        told.clear();
        copy.setLineStyle(new LineStyle());
        assertEquals(List.of("REPAINT"), told); // the drawings' model listener hears its model

        Drawing<?> first = drawings.getDrawingsList().get(0);
        assertTrue(first.isVisible(settings));
        // Hiding all drawings in the settings makes the drawing invisible without touching the
        // drawings list.
        settings.setHideAllDrawings(true);
        assertFalse(first.isVisible(settings));

        drawings.removeDrawings(List.of(first));
        // Removing the drawing removes its model from the AAPL list, leaving only the clone.
        assertEquals(List.of(copy), models.get("AAPL"));
        assertEquals(1, drawings.getDrawingsList().size());
    }

    /**
     * An external model whose data is its price; getId gives the id that updates match on, and the
     * time is always 0.
     */
    static class Mark extends ExternalDrawingModel<Double> {
        static final DrawingType TYPE = new DrawingType("mark");
        final String id;

        Mark(String id, double price) {
            super(price, null);
            this.id = id;
        }

        public DrawingType getType() { return TYPE; }
        public Object getId() { return id; }
        /**
         * Reads the data field, so an update that replaces the data in place shows up here.
         */
        public double getPrice() { return data; }
        public long getTime() { return 0; }
    }

    /**
     * A one-vertex drawing that paints nothing, ignores new points and describes itself by its
     * model's id.
     */
    record MarkDrawing(Mark model) implements Drawing<Mark> {
        public Mark getModel() { return model; }
        public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo info) { }
        public String getDescription(boolean withIcon, PriceFormatter formatter, String suffix) { return model.id; }
        public void setPoint(int pointIndex, long x, double y) { }
        public int getVertexCount() { return 1; }
    }

    @Test
    void externalDrawingsComeInThroughTheirListener() {
        // Registered on the same manager the factory filled, so the external drawings can build a
        // MarkDrawing for this type.
        manager.registerDrawingType(Mark.TYPE, model -> new MarkDrawing((Mark) model));
        ExternalDrawingData external = new ExternalDrawingData();
        // There are no internal models; the external drawings come from the ExternalDrawingData
        // instead.
        ExternalDrawings<Drawing<?>, DrawingsController> drawings = own(new ExternalDrawings<>(manager, external), Map.of());
        List<Collection<ExternalDrawingModel<?>>> updated = new ArrayList<>();
        external.addExternalDrawingListener(new ExternalDrawingListener() {
            public void updated(Collection<ExternalDrawingModel<?>> models) { updated.add(models); }
            public void removed(Collection<ExternalDrawingModel<?>> models) { }
        });

        Mark a = new Mark("a", 100);
        // One reset of two models gives one owner call and one listener call, with the drawings in
        // the order given.
        external.reset(Mark.TYPE, List.of(a, new Mark("b", 101)));
        assertEquals(List.of("owner", "listener"), told);
        assertEquals(List.of("a", "b"), drawings.getDrawingsList().stream().map(d -> d.getModel()).map(m -> ((Mark) m).id).toList());

        // Sends a new Mark object for the known id a, plus the id b to remove.
        external.update(Mark.TYPE, List.of(new Mark("a", 99)), List.of("b"));
        assertEquals(1, drawings.getDrawingsList().size());
        assertEquals(99, a.getPrice()); // the known id is updated in place

        a.fireModelChanged();
        // List.copyOf turns each received collection into a list so it can be compared; only a
        // must have been reported, and only once.
        assertEquals(List.of(List.of(a)), updated.stream().map(List::copyOf).toList());
    }
}
