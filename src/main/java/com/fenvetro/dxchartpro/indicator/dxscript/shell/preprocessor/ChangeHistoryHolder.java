/*
 * Exposes per-line edit histories keyed by line number.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import java.util.Map;

public interface ChangeHistoryHolder {
	Map<Integer, ChangeHistory> getHistory();
}
