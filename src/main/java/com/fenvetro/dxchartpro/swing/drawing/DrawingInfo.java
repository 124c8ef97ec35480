/*
 * Lombok's Data annotation adds accessors, equals, hashCode and toString to this holder, which
 * pairs a drawing model class with its cursor image and icon.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.InternalDrawingModel;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import lombok.Data;

@Data
public class DrawingInfo {
	private Class<? extends InternalDrawingModel> modelClass;
	private BufferedImage cursor;
	private ImageIcon icon;

	public DrawingInfo(Class<? extends InternalDrawingModel> modelClass, BufferedImage cursor, ImageIcon icon) {
		this.modelClass = modelClass;
		this.cursor = cursor;
		this.icon = icon;
	}
}
