/*
 * Holds a script's text and metadata in memory as a TextSourceCode. Lombok generates the
 * accessors, an all-args constructor and a builder started through Builder() whose setters use the
 * set prefix; moduleName defaults to empty when built.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistory;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistoryHolder;
import com.fenvetro.dxsp.source.TextSourceCode;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import org.jetbrains.annotations.NotNull;

/**
 * Simple realisation of SourceCode backed by String
 */
@Data
@AllArgsConstructor
@Builder(builderMethodName = "Builder", setterPrefix = "set")
public class StringSourceCode implements TextSourceCode, ChangeHistoryHolder {
	private final String fileName;
	/**
	 * No getter is generated, so the text is read through readSourceAsString.
	 */
	@Getter(AccessLevel.NONE)
	private String content;
	private String sourceCodeId;
	private String langName;
	@Builder.Default
	private String moduleName = "";
	private String simpleName;
	/**
	 * The generated getHistory satisfies ChangeHistoryHolder.
	 */
	private Map<Integer, ChangeHistory> history;

	@NotNull
	public String readSourceAsString() {
		return content;
	}

}
