/*
 * Exposes a study model held by an implementation.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;

public interface StudyModelHolder {

	StudyModel getStudyModel();
}
