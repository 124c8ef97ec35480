/*
 * Per-line list of edits in the order they were applied, used to map a column in edited text back
 * to the original text.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import java.util.ArrayList;

public class ChangeHistory extends ArrayList<ChangeHistoryItem> {
	public int findInitialPosition(int position) {
		int currentPosition = position;
		for (int i = size() - 1; i >= 0; i--) {
			var item = get(i);
			// Example: an item at 5 with old length 2 and new length 4 ends at 8, so 10 maps to 8
			// and 6 maps to 5.
			if (currentPosition > item.getNewEndPosition()) {
				currentPosition -= item.getNewLength() - item.getOldLength();
			} else if (currentPosition >= item.getPosition()) {
				currentPosition = item.getPosition();
			}
		}
		return currentPosition;
	}
}
