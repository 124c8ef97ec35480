/*
 * Holds the description-label settings of a drawing: whether the label is shown, its text and its
 * side, which default to off, empty and RIGHT. Each field is tagged with the STYLE state group.
 * Lombok generates the accessors, equality and constructors, and changes are reported through the
 * inherited event mechanism as DrawingEvent.CHANGED.
 */
package com.fenvetro.dxchartpro.drawing.settings;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Originator
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class LabelModel extends SimpleModel<DrawingEvent> {

    @OriginatorState(group = "STYLE")
    private boolean isDescriptionEnabled;

    @OriginatorState(group = "STYLE")
    private String description = "";

    @OriginatorState(group = "STYLE")
    private PriceLineDescriptionPosition descriptionPosition = PriceLineDescriptionPosition.RIGHT;

    @Override
    public LabelModel clone() throws CloneNotSupportedException {
        LabelModel result = (LabelModel) super.clone();
        result.setDescription(description);
        // Lombok drops the "is" prefix of a boolean field, so the setter for isDescriptionEnabled
        // is named setDescriptionEnabled.
        result.setDescriptionEnabled(isDescriptionEnabled);
        result.setDescriptionPosition(descriptionPosition);
        return result;
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }
}
