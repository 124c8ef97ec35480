/*
 * Holds the time an indicator alert last fired, as a SimpleModel typed on IndicatorEvent. Lombok
 * supplies its accessors, constructors and equality, which compares only that time, and assignFrom
 * copies the time from another instance.
 */
package com.fenvetro.dxchartpro.core.indicators.alert;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
public class AlertSettings extends SimpleModel<IndicatorEvent> implements Assignable<AlertSettings> {
    private long lastTriggerTime;

    @Override
    public void assignFrom(AlertSettings src) {
        // A null source is ignored, so the current trigger time stays unchanged.
        if (src != null) {
            setLastTriggerTime(src.getLastTriggerTime());
        }
    }
}
