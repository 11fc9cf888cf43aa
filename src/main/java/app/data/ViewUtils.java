/*
 * Static helpers for building views in code. They cover dp-to-pixel conversion, thin coloured line
 * views sized with layout params, a scan that collects each run of digits in a string as an
 * integer, and a blank-string check. Both line builders take their thickness from dpToPx and span
 * the parent with MATCH_PARENT in the other direction.
 */
package app.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * UI構築等に使用するメソッド群
 *
 */
public class ViewUtils {
	
	/**
	 * dp値を画面の実サイズに変換する。
	 * 
	 * @param dp dp値
	 * @return 実サイズ(pixel)
	 */
	public static int dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero, e.g. 1.5 dp at density 2.0 gives 3 px, and 0.3 dp at
		// density 1.0 gives 0.
		return (int) (dp * metrics.density);
	}
	
	/**
	 * 文字列中の数字の並びを数値として抽出する。
	 * 
	 * @param text 文字列
	 * @return 数値の集合
	 */
	public static Set<Integer> parseNumbers(String text) {
		
		Set<Integer> numbers = new HashSet<Integer>();
		
		StringBuilder buf = new StringBuilder();
		
		boolean hasPreviousDigit = false;
		
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ( Character.isDigit(c) ) {
				buf.append(String.valueOf(c));
				hasPreviousDigit = true;
			} else {
				// A non-digit ends the current run, e.g. "a12b3b12" yields 12 and 3, with the
				// repeated 12 kept once by the set.
				if ( hasPreviousDigit ) {
					// Leading zeros vanish, so "007" gives 7; a run too long for an int makes
					// Integer.valueOf throw NumberFormatException.
					int number = Integer.valueOf(buf.toString());
					numbers.add(number);
					buf.delete(0, buf.length());
					hasPreviousDigit = false;
				}
			}
		}
		
		// Flushes a run that reaches the end of the string, since no non-digit follows to close
		// it.
		if ( hasPreviousDigit ) {
			int lastNumber = Integer.valueOf(buf.toString());
			numbers.add(lastNumber);
		}
		
		return numbers;
	}
	
	/**
	 * 水平線を作る。
	 * 
	 * @param heightDp 高さ(dp値)
	 * @param argbColor 色
	 * 
	 * @return 作成された水平線
	 */
	public static View createHorizontalLine(Context context, float heightDp, int argbColor) {
		
		int heightPx = dpToPx(context, heightDp);
		
		View view = new View(context);
		view.setBackgroundColor(argbColor);
		// Spans the parent's width, with the height in pixels from dpToPx.
		view.setLayoutParams(createLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,  heightPx));
		
		return view;
	}
	
	/**
	 * 空白以外の文字が1文字以上あるかチェックする。
	 * 
	 * @param s チェックする文字列(nullは不許可)
	 * 
	 * @return 空白以外の文字があればtrue
	 */
	public static boolean isNotBlank(String s) {
	    // An empty string returns false at once; a null argument throws NullPointerException here.
	    if (s.length() == 0) {
			return false;
		}

		boolean hasText = false;
		for (int i = 0; i < s.length(); i++) {
			// The loop does not stop at the first non-whitespace character; it only sets the flag,
			// so whitespace-only input ends false.
			if ( !Character.isWhitespace(s.charAt(i)) ) {
				hasText = true;
			}
		}
		
		return hasText;
	}
	
	public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
	
	public static LinearLayout.LayoutParams createWeightedLinearParams(int width, int height, int weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}
	
	/**
	 * 垂直線を作る。
	 * 
	 * @param widthDp 幅(dp値)
	 * @param argbColor 色
	 * 
	 * @return 作成された垂直線
	 */
	public static View createVerticalLine(Context context, float widthDp, int argbColor) {
		
		int widthPx = dpToPx(context, widthDp);
		
		View view = new View(context);
		view.setBackgroundColor(argbColor);
		// Spans the parent's height, with the width in pixels from dpToPx.
		view.setLayoutParams(createLayoutParams(
				widthPx, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return view;
	}

	public static ViewGroup.LayoutParams createLayoutParams(int width, int height) {
		return new ViewGroup.LayoutParams(width, height);
	}
}
