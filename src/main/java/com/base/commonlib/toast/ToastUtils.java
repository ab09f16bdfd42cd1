/*
 * Builds and shows toasts whose view is a TextView with a rounded, colored background, using style
 * values held in static fields. init(context) stores a context and returns a Config whose apply()
 * copies the chosen values into those statics, and every later toast reads them. Each showToast
 * that takes a context replaces the stored one, and the calls without a context reuse it, so
 * nothing is shown until some context has been stored. When queuing is turned off, building a new
 * toast cancels the previous one.
 */
package com.base.commonlib.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
	
	private static Context mContext;

	private static ToastStyle mToastStyle = ToastStyle.DEFAULT;

	private  static float cornerRadius = 15;

	private static float textSize = 12;
	
	private static int paddingTop = 20;
	
	private static int paddingBottom = 20;
	
	private static int paddingLeft = 20;
	
	private static int paddingRight = 20;

	private static Toast lastToast = null;

	private static boolean allowQueue = true;
	
	public static void showToast(CharSequence text) {
		showToast(text, Toast.LENGTH_LONG);
	}	
	
	public static void showToast(Context context, CharSequence text) {
		showToast(context,text,Toast.LENGTH_LONG);
	}
	
	/**
	 * Uses whatever context was stored last, by init or by an earlier call.
	 */
	public static void showToast(CharSequence text, int duration) {
		showToast(mContext, text, duration);
	}
	
	
	public static void showToast(Context context, CharSequence text, int duration){
		// Replaces the shared context, so later calls without a context use this one.
		mContext = context;
		Toast toast = getToast(text,duration);
		if(toast != null){
			toast.show();
		}
	}

	public static void showToast(Context context, ToastStyle style ,CharSequence text, int duration) {
		mContext = context;
		Toast toast = getToast(style,text,duration);
		if(toast != null) {
			toast.show();
		}
	}
	
	
	private static Toast getToast(CharSequence text, int duration){
		return getToast(mToastStyle, text, duration);
	}

	private static Toast getToast(ToastStyle toastStyle, CharSequence text, int duration){
		// With no stored context, or with null or empty text, this returns null, and callers then
		// show nothing.
		if (mContext == null || TextUtils.isEmpty(text)) {
			return null;
		}

		Toast result = new Toast(mContext);
		TextView txtView = new TextView(mContext);

		// Padding and corner radius are raw pixel values, while the text size below is in scaled
		// pixels.
		txtView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		GradientDrawable drawable  = new GradientDrawable();
		drawable.setColor(toastStyle.getBackgroundColor());
		drawable.setCornerRadius(cornerRadius);

		txtView.setBackground(drawable);

		txtView.setText(text);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		txtView.setTextColor(toastStyle.getTextColor());
		result.setView(txtView);
		result.setGravity(toastStyle.getGravity(),0,0);
		result.setDuration(duration);
		// With queuing off, the previous toast is cancelled as soon as a new one is built, and the
		// new one is kept for the next call. With queuing on, lastToast is neither used nor
		// updated.
		if(!allowQueue) {
			if(lastToast != null) {
				lastToast.cancel();
			}
			lastToast = result;
		}
		return result;
	}
	
	public static class Config {
		private int bgColor;
		
		private int textColor;
		
		private int gravity;

		private ToastStyle style;
		
		private float radius;

		private float textSize;
		
		private int paddingTop;
		
		private int paddingBottom;
		
		private int paddingLeft;
		
		private int paddingRight;
		
		/**
		 * Padding is copied by apply only when setPadding was called, because zero is a valid
		 * padding.
		 */
		private boolean setPadding = false;

		private boolean allowQueue = true;

		private Config () {
		}

		public Config setStyle(ToastStyle style) {
			this.style = style;
			return this;
		}
		
		public Config setBgColor(int color) {
			this.bgColor = color;
			return this;
		}

		public Config setTextColor(int color) {
			this.textColor = color;
			return this;
		}
		
		public Config setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		} 
		
		public Config setCornerRadius(float radius) {
			this.radius = radius;
			return this;
		}
		
		public Config setTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}
		
		public Config setPadding(int top, int bottom, int left, int right) {
			this.paddingTop = top;
			this.paddingBottom = bottom;
			this.paddingLeft = left;
			this.paddingRight = right;
			this.setPadding = true;
			return this;
		}

		public Config setAllowQueue(boolean allowQueue) {
			this.allowQueue = allowQueue;
			return this;
		}
		
		public void apply() {
			// allowQueue is always copied, so apply resets it to true unless setAllowQueue(false)
			// was called on this Config.
			ToastUtils.allowQueue = this.allowQueue;
			if(this.setPadding) {
				ToastUtils.paddingBottom = this.paddingBottom;
				ToastUtils.paddingTop = this.paddingTop;
				ToastUtils.paddingLeft = this.paddingLeft;
				ToastUtils.paddingRight = this.paddingRight;
			}
			// A radius or text size of zero or less leaves the current value unchanged.
			if(radius > 0) {
				ToastUtils.cornerRadius = radius;
			}
			if(textSize > 0) {
				ToastUtils.textSize = textSize;
			}
			// An explicit style wins. Otherwise a style is built from the color and gravity
			// fields, and any field left at 0 falls back to the default style's value, so a color
			// value of exactly 0 cannot be chosen this way.
			if(style != null) {
				ToastUtils.mToastStyle = style;
			} else {
				ToastUtils.mToastStyle = new ToastStyle(getBackgroundColor(),getTextColor(),getGravity());
			}
		}

		private int getTextColor () {
			return this.textColor == 0 ? ToastStyle.DEFAULT.getTextColor() : textColor;
		}

		private int getGravity() {
			return gravity == 0 ? ToastStyle.DEFAULT.getGravity() : gravity;
		}

		private int getBackgroundColor() {
			return this.bgColor == 0 ? ToastStyle.DEFAULT.getBackgroundColor() : bgColor;
		}
	}

	/**
	 * Stores the context and returns a fresh Config. The shared style is untouched until apply()
	 * is called.
	 */
	public static Config init(Context context) {
		mContext = context;
		return new Config();
	}
}
