/*
 * Mutable colour held as four separate channels, converted from and to a packed ARGB int. Setters
 * return this so that calls can be chained.
 */
package app.data;

import android.graphics.Color;

/**
 * 内部に color int 変数を保持するが、カラーコードをARGB個別に操作することが出来る。
 *
 */
public class ArgbColor implements Cloneable {

	/** アルファ値 */
	private int alpha = 0xff;
	/** 赤 */
	private int red;
	/** 緑 */
	private int green;
	/** 青 */
	private int blue = 0;
	
	/**
	 * カラーコードから生成。
	 * @param argbColor カラーコード
	 */
	public ArgbColor(int argbColor) {
		setArgb(argbColor);
	}
	
	/**
	 * コピーコンストラクタ。アルファ値含め、全て同じ値
	 * @param original
	 */
	public ArgbColor(ArgbColor original) {
		// Copies through the packed int, so all four channels, alpha included, match.
		setArgb(original.toArgb());
	}
	
	
	/**
	 * このオブジェクトと同じargb値のオブジェクトを生成する。
	 */
	public ArgbColor copy() {
		
		try {
			// clone copies the four int fields; the catch falls back to the copy constructor,
			// which yields the same channels.
			return (ArgbColor)clone();
		} catch (CloneNotSupportedException ex) {
			return new ArgbColor(this);
		}
	}
	
	/**
	 * 内部の値を color int値に変換する。
	 */
	public int toArgb() {
		// Channels should stay within 0 to 255, since the setters do no range check and Color.argb
		// packs the values with shifts.
		return Color.argb(alpha, red, green, blue);
	}
	
	public int getBlue() { return blue; }
	
	public int getGreen() { return green; }
	
	public int getRed() { return red; }
	
	/**
	 * カラーコードを設定する。
	 * 
	 * @param argbColor カラーコード
	 */
	public ArgbColor setArgb(int argbColor) {
		// Unsigned shifts and 0xff masks extract each byte, e.g. 0x80FF4020 gives alpha 0x80, red
		// 0xFF, green 0x40 and blue 0x20.
		blue = (argbColor) & 0x000000ff;
		green = (argbColor >>> 8) & 0x000000ff;
		red = (argbColor >>> 16) & 0x000000ff;
		alpha = (argbColor >>> 24) & 0x000000ff;
		return this;
	}
	public ArgbColor setAlpha(int alpha) { this.alpha = alpha; return this; }
	public ArgbColor setBlue(int blue) { this.blue = blue; return this; }
	public ArgbColor setGreen(int green) { this.green = green; return this; }
	public ArgbColor setRed(int red) { this.red = red; return this; }
}
