/*
 * Stand-in for the study library's study builder (outside code that can't be had here): makes the
 * line functions of a study from its parameter values by id. The data may be null when only the
 * shape of the study is wanted.
 */
package com.fenvetro.dxst.api;

import java.util.List;
import java.util.Map;

public interface StudyBuilder {
    List<IFunction> buildStudy(TradeDataHolder data, Map<String, Object> params);
}
