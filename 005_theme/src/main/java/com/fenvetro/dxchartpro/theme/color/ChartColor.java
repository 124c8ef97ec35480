package com.fenvetro.dxchartpro.theme.color;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for {@link Color} to support Script Color Types
 * <br> Serves to support 'dynamic' colors (e.g. UpTick/DownTick)
 * <br> There is no public constructors. 
 * 
 * <br> For customized colors public static factory methods are used:
 * <br> {@link ChartColor#valueOf(int, int, int)}
 * <br> {@link ChartColor#valueOf(int, int, int, int)}
 * <br> {@link ChartColor#valueOf(java.awt.Color)}
 * <br> {@link ChartColor#valueOf(java.awt.Color, int)}
 * <br> For dynamic colors the factory method is
 * <br> {@link ChartColor#valueOf(ColorType)}
 *  
 */
public class ChartColor{

	/**
	 * One shared instance per dynamic type; CUSTOM has none, so valueOf(ColorType.CUSTOM) returns
	 * null.
	 */
	private static final Map<ColorType,ChartColor> CUSTOM_COLORS = new EnumMap<>(ColorType.class);
    
    private final ColorType colorType;
    
    /**
     * Dynamic colors hold no RGB; their channels stay zero and getters assert CUSTOM only when
     * assertions are enabled.
     */
    private final int r, g, b;//Initialized by zeroes for the case of creation DXChart Predefined Color Type
    /**
     * Alpha is mutable through setA and is never range-checked, unlike the RGB channels.
     */
    private int a;
    
    static {
        //create a storage of basic ChartScript Colors
        for(ColorType cstType:ColorType.values()){
        	if (cstType != ColorType.CUSTOM) {
        		CUSTOM_COLORS.put(cstType, new ChartColor(cstType));	
        	}                   
        }
    }
   
    /**
	 * Default private constructor for {@link ColorType#CUSTOM}  without parameters r, g, b  
	 */
	private ChartColor() {
		this.colorType = ColorType.CUSTOM;
		this.r = 0;
        this.g = 0;
        this.b = 0;
        this.a = 255;
	}
    
    /**
     * A constructor for emulation of {@link ColorType} 
     * @param colorType
     */
    private ChartColor(ColorType colorType){
    	validateColorType(colorType);    	
    	this.colorType = colorType;
   	
    	this.r = 0;
        this.g = 0;
        this.b = 0;
        this.a = 255;
    }
    
    /**
     * A customized color built from RGB components
     * @param r
     * @param g
     * @param b
     */
    private ChartColor(int r, int g, int b) {
    	validateColorValueInRange(r, g, b);
    	this.colorType = ColorType.CUSTOM;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = 255;
    }
    
    
    private ChartColor(int r, int g, int b, int a) {
    	validateColorValueInRange(r, g, b);
    	this.colorType = ColorType.CUSTOM;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
    
    /**
     * Gets the red component of a RGB 'CUSTOM' color.
     *
     * @return red component 0..255
     */
    public int getRed() {
    	assertColorTypeCustom();
        return r;
    }

    /**
     * Gets the green component of a RGB 'CUSTOM'color.
     *
     * @return green component 0..255
     */
    public int getGreen() {
    	assertColorTypeCustom();
        return g;
    }

    /**
     * Gets the blue component of a RGB 'CUSTOM' color.
     *
     * @return blue component 0..255
     */
    public int getBlue() {
    	assertColorTypeCustom();
        return b;
    }
    
    public int getAlpha() {
    	assertColorTypeCustom();
		return a;
	}
    
    /**
     * Gets the {@link ColorType} of the {@link ChartColor} instance.
     * @return {@link ColorType}
     */
    public ColorType getColorType(){
    	// Guards against a null type left by Gson, which bypasses the constructors; such a color
    	// is treated as CUSTOM.
    	return colorType == null ? ColorType.CUSTOM : colorType;
    }
    
    public static ChartColor valueOf(ColorType type) {
    	return CUSTOM_COLORS.get(type);
    }
    
    public static ChartColor valueOf(int r, int g, int b){
    	return new ChartColor(r, g, b);
    }
    
    public static ChartColor valueOf(int r, int g, int b, int a){
    	return new ChartColor(r, g, b, a);
    }
    
    public static ChartColor valueOf(@NotNull Color color, int a){
    	return new ChartColor(color.getRed(),color.getGreen(),color.getBlue(),a);
    }
    
    @NotNull
    public static ChartColor valueOf(@NotNull Color color){
    	return valueOf(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }
    
    public static ChartColor copyOf(@NotNull ChartColor color){
    	return valueOf(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }
    
    public Color toColor(){
    	int a = getAlpha();
    	// Alpha 255 gives an opaque Color; any other alpha is kept.
    	if (a == 255) {
    		return new Color(getRed(), getGreen(), getBlue());
    	} else {
    		return new Color(getRed(), getGreen(), getBlue(), getAlpha());	
    	}
    	
    }
    
    /**Iterates through <b>colors</b> finding out the most contrastive <b>color</b> to <b>colors</b>
     * @param color
     * @param colors to be found best choice
     * @return the most contrastive {@link ChartColor} to color
     */
    public static ChartColor chooseContrastColorTo(ChartColor color, ChartColor... colors){
    	// With assertions off, an empty array returns null after the loop.
    	assert (colors.length > 0);

    	if (colors.length == 1){
    		return colors[0];
    	}
    	// Contrast is squared Euclidean distance in CIELab, where equal distances look about
    	// equally different; black against white gives about 100 squared.
    	double max = Double.NEGATIVE_INFINITY;
    	ChartColor cd = null;
    	float[] origin = getCieLabComponents(color);
    	for (ChartColor col : colors) {
    		float[] target = getCieLabComponents(col);
    		double sum = 0.0;
			for (int i = 0; i< origin.length; i++){
				float diff = origin[i] - target[i];
				sum += diff * diff;
			}
			if (sum > max) {
				max = sum;
				cd = col;
				}
			}
    	return cd;
	}
      
    
    /**
     * Converts RGB model to RGB + Alpha model 
     * @param opacityPercentage - percentage of opacity in range [0..100]
     * @return a new color
     */
    public ChartColor createTransparentColor(int opacityPercentage){
		// Maps percent to alpha by 2.55 per percent: 50 gives 128 and 100 gives 255; values
		// outside 0..100 are not clamped.
		int a = (int) Math.round(opacityPercentage * 2.55);
    	return valueOf(getRed(), getGreen(), getBlue(), a);
    }

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ChartColor)) return false;
		ChartColor other = (ChartColor)o;
		if (!other.canEqual(this)) return false;
		// Alpha takes no part in equality or hashing, so colors differing only by transparency are
		// equal.
		Object this$colorType = getColorType();
		Object other$colorType = other.getColorType();
		if (this$colorType == null ? other$colorType != null : !this$colorType.equals(other$colorType)) return false;
		// Dynamic colors are equal by type alone, since their channels are always zero.
		if(this$colorType    == ColorType.CUSTOM) {
		    if (this.getRed() != other.getRed()) return false;
		    if (this.getGreen() != other.getGreen()) return false;
		    if (this.getBlue() != other.getBlue()) return false;
		}
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof ChartColor;
	}

	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $colorType = getColorType();
		result = result * 59 + ($colorType == null ? 0 : $colorType.hashCode());
		if($colorType == ColorType.CUSTOM) {
		    result = result * 59 + this.getRed();
		    result = result * 59 + this.getGreen();
		    result = result * 59 + this.getBlue();
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append('(');
        if (colorType == ColorType.CUSTOM) {
            sb.append(this.r).append(", ").append(this.g).append(", ").append(this.b);
        } else {
			sb.append(colorType);
        }
        sb.append(')');
        return sb.toString();
	}
	
	private void assertColorTypeCustom(){
		assert getColorType() == ColorType.CUSTOM;
	}
	
	private static void validateColorType(ColorType colorType) {
		if (colorType == null) {
        	throw new IllegalArgumentException("colorType");
        }
		if (colorType == ColorType.CUSTOM) {
        	throw new IllegalArgumentException("colorType = ColorType.CUSTOM");
        }
	}
	
	private static void validateColorValueInRange(int r, int g, int b){
		boolean rangeError = false;
        StringBuilder stringBuilder = new StringBuilder();

        if (r < 0 || r > 255) {
        	rangeError = true;
            stringBuilder.append(" red parameter = ").append(r);
        }

        if (g < 0 || g > 255) {
            rangeError = true;
            stringBuilder.append(" green parameter = ").append(g);
        }

        if (b < 0 || b > 255) {
        	rangeError = true;
            stringBuilder.append(" blue parameter = ").append(b);
        }

        if (rangeError) {
            throw new IllegalArgumentException("Script color parameter(s) outside of expected range: " + stringBuilder);
        }
	}
	
	/**
	 * Converts RGB color to CIELab color format.<br>
	 * @param color 
	 * @return <b>lab</b> color coordinates L, a, b
	 */
	private static float[] getCieLabComponents(ChartColor color){
		int red = color.getRed();
		int blue = color.getBlue();
		int green = color.getGreen();
		// The array is converted in place, from RGB to XYZ and then to Lab.
		float[] cookie = {red, green, blue};
		
		rgb2xyz(cookie);
		xyz2lab(cookie);
		
		return cookie;
	}
	
	/**
	 * Mathematically converts rgb color model to XYZ color space.<br>
	 * The result is written back into the given array.
	 * @param rgbWithResultingXyz
	 */
	private static void rgb2xyz(float ... rgbWithResultingXyz){
		// Channels are first scaled to 0..1; white gives Y of about 100.
		float red = rgbWithResultingXyz[0] / 255;
		float green = rgbWithResultingXyz[1] / 255;
		float blue = rgbWithResultingXyz[2] / 255;
		
		red = toLinearRgb(red);
		green = toLinearRgb(green);
		blue = toLinearRgb(blue);

		// Standard sRGB to XYZ matrix for a D65 white point.
		rgbWithResultingXyz[0] = red   * 0.4124f + green  * 0.3576f + blue * 0.1805f;
		rgbWithResultingXyz[1] = red   * 0.2126f + green  * 0.7152f + blue * 0.0722f;
		rgbWithResultingXyz[2] = red   * 0.0193f + green  * 0.1192f + blue * 0.9505f;
	}
	
	/**
	 * Converts a gamma-encoded RGB component to linear RGB, scaled by 100
	 * @param c 
	 * @return converted value of <b>c</b>
	 */
	private static float toLinearRgb(float c){

		// sRGB gamma removal: a linear segment below 0.04045, a 2.4 power curve above.
		c = c > 0.04045 ? (float)Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92f;

		return c * 100;
	}
	
	/**
	 * Mathematically converts CIEXYZ color space values to CIELab.<br>
	 * The result is written back into the given array.
	 * @param xyzWithResultingLab
	 */
	private static void xyz2lab(float ... xyzWithResultingLab){
		
		// D65 reference white on the 0..100 scale used by toLinearRgb.
		float referenceX = 95.047f;
		float referenceY = 100;
		float referenceZ = 108.883f;
		
		float x = xyzWithResultingLab[0] / referenceX;
		float y = xyzWithResultingLab[1] / referenceY;
		float z = xyzWithResultingLab[2] / referenceZ;
		
		x = toLabCurve(x);
		y = toLabCurve(y);
		z = toLabCurve(z);

		// L runs 0..100; for white y is 1, so L equals 116 minus 16, or 100.
		xyzWithResultingLab[0] = 116 * y - 16 ;
		xyzWithResultingLab[1] = 500 * (x - y);
		xyzWithResultingLab[2] = 200 * (y - z);
	}
	
	/**See {@link ChartColor#xyz2lab(float...)}
	 * @param withConstant
	 * @return value of lab component normalized by a constant according to the algorithm of conversion
	 */
	private static float toLabCurve(float withConstant){
		
		// Below 0.008856 the cube root is replaced by a line so the curve keeps a finite slope
		// near zero.
		withConstant = withConstant > 0.008856 ? (float)Math.pow(withConstant, 1/3.0) : 7.787f * withConstant + 16f / 116;
		
		return withConstant;
	}

	/**
	 * @param a the alpha to set
	 */
	public void setA(int a) {
		this.a = a;
	}
    
}
