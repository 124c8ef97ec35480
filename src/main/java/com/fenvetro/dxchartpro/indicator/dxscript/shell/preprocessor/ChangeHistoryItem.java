/*
 * One edit: oldLength characters at position were replaced by newLength characters.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ChangeHistoryItem {
	private int position;
	private int oldLength;
	private int newLength;

	/**
	 * Last index of the new text, e.g. position 5 with length 4 gives 8.
	 */
	public int getNewEndPosition() {
		return position + newLength - 1;
	}

}
