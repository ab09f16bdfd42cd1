/*
 * Looks up resource ids by name at runtime in the context's own package, one method per resource
 * type, all through Resources.getIdentifier. A null context returns 0. Because getIdentifier also
 * returns 0 for an unknown name, callers cannot tell the two cases apart, and 0 is never a valid
 * id. The last method reads a declare-styleable int array by reflection from the package's
 * R$styleable class.
 */
package com.obratix.android.uo.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {

	/**
	 * Returned when no context is given. It matches getIdentifier's own not-found value.
	 */
	private static final int DEFAULT_RES_VALUE = 0;

	public static int getLayoutId(final Context _Context, final String _InLayoutName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InLayoutName, "layout", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}

	public static int getStringId(final Context _Context, final String _InStringName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InStringName, "string", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}

	public static int getDrawableId(final Context _Context, final String _InDrawableName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InDrawableName, "drawable", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}

	public static int getStyleId(final Context _Context, final String _InStyleName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InStyleName, "style", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}
	
	/**
	 * Same lookup as the others, but the int id is returned boxed as an Object.
	 */
	public static Object getStyleableId(final Context _Context, final String _InStyleableName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InStyleableName, "styleable", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}
	
	public static int getAnimId(final Context _Context, final String _InAnimName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InAnimName, "anim", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}

	public static int getId(final Context _Context, final String _InIdName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InIdName, "id", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}
	
	public static int getColorId(final Context _Context, final String _InColorName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InColorName, "color", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}
	
	public static int getDimenId(final Context _Context, final String _InDimenName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InDimenName, "dimen", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}
	
	public static int getAttrId(final Context _Context, final String _InAttrName) {
		if (_Context != null) {
			return _Context.getResources().getIdentifier(_InAttrName, "attr", _Context.getPackageName());
		}
		return DEFAULT_RES_VALUE;
	}
	
	/**
	 * Loads the package's R$styleable class and reads the named static int[] field. Any failure,
	 * such as a missing class or field, a null context or a field that is not an int array,
	 * returns null instead of throwing.
	 */
	public static int[] getResourceDeclareStyleableIntArray(Context _Context, final String _InStyleableName) {
		try {
			final Class<?> styleableClass = Class.forName(_Context.getPackageName() + ".R$styleable",
					true, _Context.getClassLoader());
			
			Field styleableField = styleableClass.getField(_InStyleableName);
			return (int[]) styleableField.get(null);
		} catch (Throwable e) {
			return null;
		}
	}
}
