/*
 * Stores objects and lists as Gson JSON in the app-private preferences file named after the
 * package. A single object is kept under its class's simple name, a typed list under that name
 * plus "s", and a string list under a name the caller chooses. saveObjectToList and
 * removeObjectFromList read the stored list through getList, match entries by the value of a
 * public field marked with Id, then write the whole list back. A LineNumber annotation on the
 * element class caps how many entries a list keeps.
 */
package com.talvenix.mss.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 使用sharepreference进行object的读、写操作
 */
public class SharePreferenceHelper {

	/**
	 * 按名字读取字符串数组
	 *
	 * @param context 上下文Context
	 * @param name     数组名
	 * @return ArrayList<String>数组
	 */
	public static ArrayList<String> getListByName(Context context, String name) {
		if (context == null || name == null) {
			return null;
		}

		// 取列表json
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// An absent key gives an empty string, which is handed to JsonHelper to parse as a list of
		// strings.
		String json = preferences.getString(name, "");
		return JsonHelper.parserJson2List(json, new TypeToken<ArrayList<String>>() {
		}.getType());
	}

	/**
	 * 持久化保存一个object对象
	 *
	 * @param context
	 * @param obj
	 */
	public static <T> void saveObject(Context context, T obj) {
		if (context == null 	|| obj == null) {
			return;
		}

		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(obj);
		// Keyed by simple class name, so a later save of the same class overwrites it, and classes
		// that share a simple name share one entry.
		String key = obj.getClass().getSimpleName();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, json);
		editor.commit();
	}

	/**
	 * 持久化保存一个字符串
	 *
	 * @param context
	 * @param key
	 * @param obj
	 */
	public static void saveString(Context context, String key, String obj) {
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, obj);
		editor.commit();
	}

	/**
	 * 读取持久化存储的一个字符串
	 *
	 * @param context
	 * @param key
	 */
	public static String getString(Context context, String key) {
		if (context == null) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Returns an empty string both for a null context and for a missing key.
		return preferences.getString(key, "");
	}

	/**
	 * 返回持久化存储的一个Object
	 *
	 * @param context
	 * @param clazz
	 * @return
	 */
	public static <T> T getObject(Context context, Class<T> clazz) {
		if (context == null 	|| clazz == null 	) {
			return null;
		}

		// Reads the JSON that saveObject stored for this class and passes it to JsonHelper for
		// parsing.
		String json = getObjectJson(context, clazz);

		return JsonHelper.parserJson2Object(json, clazz);

	}

	/**
	 * 返回持久化存储的一个Object的json字符串
	 *
	 * @param context
	 * @param clazz
	 * @return
	 */
	public static <T> String getObjectJson(Context context, Class<T> clazz) {
		if (context == null || clazz == null) {
			return "";
		}

		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String key = clazz.getSimpleName();
		return preferences.getString(key, "");
	}

	/**
	 * 持久化保存一个List，长度受LineNumber注解限制
	 *
	 * @param context
	 * @param list
	 */
	public static <T> void saveList(Context context, ArrayList<T> list) {

		// An empty list returns here without writing, so any list already stored stays unchanged.
		if (context == null || list == null || list.size() <= 0) {
			return;
		}

		// The first element's class decides both the length cap and the key.
		Class c = list.get(0).getClass();
		if (c.isAnnotationPresent(LineNumber.class)) {
			LineNumber ln = (LineNumber) c.getAnnotation(LineNumber.class);
			int ranges = ln.line();
			// Trims the caller's own list in place from the end. With line() 3 and five elements,
			// the last two are removed before saving.
			while (list.size() > ranges) {
				list.remove(list.size() - 1);
			}
		}

		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(list);
		String key = c.getSimpleName() + "s";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, json);
		editor.commit();
	}

	/**
	 * 清空持久化存储的一个List
	 *
	 * @param context
	 * @param clazz
	 */
	public static <T> void removeAllList(Context context, Class<T> clazz) {

		if (context == null 	) {
			return;
		}


		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Gson gson = new GsonBuilder().create();
		String key = clazz.getSimpleName() + "s";
		SharedPreferences.Editor editor = preferences.edit();
		// Stores an empty string instead of deleting the key; getList then parses it to null.
		editor.putString(key, "");
		editor.commit();
	}

	/**
	 * 按名字持久化保存一个List
	 *
	 * @param context
	 * @param obj
	 * @param name
	 */
	public static <T> void saveListByName(Context context, ArrayList<T> obj, String name) {
		if (context == null || obj == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(obj);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, json);
		editor.commit();
	}

	/**
	 * 持久化保存一个object对象到指定的list，如果这个对象已经存在，则更新对应的对象
	 *
	 * @param context
	 * @param obj
	 * @param type
	 */
	public static <T> boolean saveObjectToList(Context context, T obj, Type type) {

		if (context == null || obj == null) {
			// Null input counts as success, and nothing is written.
			return true;
		}

		Class c = obj.getClass();
		// Without LineNumber the list is effectively unbounded.
		int ranges = Integer.MAX_VALUE;
		if (c.isAnnotationPresent(LineNumber.class)) {
			LineNumber ln = (LineNumber) c.getAnnotation(LineNumber.class);
			ranges = ln.line();
		}

		// get origion
		ArrayList<T> list = getList(context, c, type);
		if (list == null) {
			list = new ArrayList<T>();
		}

		String fieldName = "";
		String fieldValue = "";

		try {
			// getFields sees only public fields, inherited ones included. The first one marked Id
			// supplies the key, which is compared as its toString text.
			Field[] fields = c.getFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(Id.class)) {
					fieldName = field.getName();
					Object o = field.get(obj);
					// A null Id value throws here; the exception is caught below and the method
					// returns false without saving.
					fieldValue = o.toString();
					break;
				}
			}

			// With no Id field or an empty id value, no entry is replaced and obj is simply put
			// first.
			if (!fieldName.equals("") && !fieldValue.equals("")) {

				// get item which need to be removed from list
				ArrayList<T> toBeRemovedList = new ArrayList<T>();
				int listLength = list.size();
				for (int i = 0; i < listLength; i++) {
					T item = list.get(i);
					if (item == null) {
						continue;
					}
					Class cc = item.getClass();
					// getField throws when a stored item lacks the Id field, which ends the method
					// with false and nothing written.
					Field itemField = cc.getField(fieldName);
					if (itemField != null) {
						Object o = itemField.get(item);
						String val = "";
						if (o != null) {
							val = o.toString();
						}
						// Every stored entry with the same id text is dropped, so an integer id 7
						// matches a string "7".
						if (fieldValue.equals(val)) {
							toBeRemovedList.add(item);
						}
					}
				}

				// remove the item
				for (Object item : toBeRemovedList) {
					list.remove(item);
				}
			}

		} catch (Exception e) {
			return false;
		}

		// add to the head of list
		list.add(0, obj);

		// After obj is put first, the tail is cut to the cap. Stored B,C,D plus a new E with
		// line() 3 gives E,B,C, and D is lost.
		while (list.size() > ranges) {
			list.remove(list.size() - 1);
		}

		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(list);
		String key = c.getSimpleName() + "s";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, json);
		editor.commit();

		return true;
	}

	/**
	 * 从指定的list中删除一个object对象
	 *
	 * @param context
	 * @param obj
	 * @param type
	 */
	public static <T> boolean removeObjectFromList(Context context, T obj, Type type) {

		if (context == null || obj == null) {
			return true;
		}

		Class c = obj.getClass();
		// get origion
		ArrayList<T> list = getList(context, c, type);
		// Nothing stored, or an empty list, gives false.
		if (list == null || list.size() == 0) {
			return false;
		}

		String fieldName = "";
		String fieldValue = "";

		try {
			Field[] fields = c.getFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(Id.class)) {
					fieldName = field.getName();
					Object o = field.get(obj);
					fieldValue = o.toString();
					break;
				}
			}

			if (!fieldName.equals("") && !fieldValue.equals("")) {

				// get item which need to be removed from list
				T toBeRemoved = null;
				int listLength = list.size();
				for (int i = 0; i < listLength; i++) {
					T item = list.get(i);
					if (item == null) {
						continue;
					}
					Class cc = item.getClass();
					Field itemField = cc.getField(fieldName);
					if (itemField != null) {
						Object o = itemField.get(item);
						String val = "";
						if (o != null) {
							val = o.toString();
						}
						if (fieldValue.equals(val)) {
							toBeRemoved = item;
							// Only the first entry with a matching id is removed, whereas
							// saveObjectToList drops all of them.
							break;
						}
					}
				}

				// remove the item
				if (toBeRemoved != null)
					list.remove(toBeRemoved);
			}

		} catch (Exception e) {
			return false;
		}

		// The list is written back even when no entry matched.
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(list);
		String key = c.getSimpleName() + "s";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, json);
		editor.commit();

		return true;
	}

	/**
	 * 返回持久化存储的一个List
	 *
	 * @param context
	 * @param clazz
	 * @param type
	 * @return
	 */
	public static <T> ArrayList<T> getList(Context context, Class<T> clazz, Type type) {
		if (context == null 	|| clazz == null 	) {
			return null;
		}

		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// type must be the full generic list type, such as a TypeToken for an ArrayList of the
		// element class, because clazz only picks the key.
		String key = clazz.getSimpleName() + "s";
		String json = preferences.getString(key, "");

		Gson gson = new GsonBuilder().create();
		ArrayList<T> list = null;
		try {
			// A missing key yields an empty string, which Gson parses to null; malformed JSON is
			// caught and also gives null.
			list = gson.fromJson(json, type);
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

}
