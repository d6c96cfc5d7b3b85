/*
 * Maps JSON text onto plain objects by calling their String setters through reflection. fillObject
 * fills one existing object, and parseList creates a new instance of the sample object's class for
 * each array element. Both pass each usable key and its value to setProperty. setProperty builds
 * the setter name through toSetterName and looks it up on the class and then its direct
 * superclass. parseMap instead copies one nested object's string values into a map.
 */
package com.lannorio.sdk.base.json;

import com.lannorio.sdk.base.Exception.OasisSdkException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: json实体封装工具类
 * 让json格式字符串转换成指定的实体class
 *          
 */
public class JsonBinder {

	private static JsonBinder instance;

	private JsonBinder() {

	}

	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static JsonBinder getInstance() {
		if (null == instance) instance = new JsonBinder();
		return instance;
	}

	/**
	 * @Description : 将json格式字符串转换成实体
	 * @param json
	 * @param obj
	 * @throws JSONException
	 */
	public void fillObject(String json,Object obj) throws JSONException ,OasisSdkException{
		
		JSONObject content = new JSONObject(json);
		if(obj ==null) throw new OasisSdkException("Object is null,please init Object");
		Iterator<String> keys = content.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			Object value = content.get(name);
			// Skips keys that are JSON null, the string "null" or an empty string; any other
			// value, including numbers and nested objects, is passed as its string form, so
			// {"level":5} calls setLevel("5").
			if(!content.isNull(name) && !"null".equals(value) && !"".equals(value)){
				setProperty(name, String.valueOf(value), obj);
			}
		}
	}
	/***
	 * 将json数组字符串转换成实体列表
	 * @param json
	 * @param obj
	 * @return
	 * @throws JSONException
	 * @throws OasisSdkException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public List<Object> parseList(String json, Object obj) throws JSONException,OasisSdkException,IllegalAccessException ,InstantiationException{
		
		JSONArray content = new JSONArray(json);
		if(obj ==null) throw new OasisSdkException("Object is null,please init Object");
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < content.length(); i++) {
			JSONObject itemJson = content.getJSONObject(i);
			// The passed object only names the class; each element gets a new instance from its
			// no-argument constructor, and errors from that call are thrown as
			// IllegalAccessException or InstantiationException.
			Object item = obj.getClass().newInstance();
			Iterator<String> keys = itemJson.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				Object value = itemJson.get(name);
				if(!itemJson.isNull(name) && !"null".equals(value) && !"".equals(value)){
					setProperty(name, String.valueOf(value), item);
				}
			}
			list.add(item);
		}
		return list ;
	}
	
	public Map<String, String> parseMap(String json, String index) throws JSONException ,OasisSdkException{
		
		JSONObject content = new JSONObject(json);
		Map<String, String> map = null ;
		// Returns null rather than an empty map when the key is absent.
		if(content.has(index)){
			map = new HashMap<String, String>();
			JSONObject jsonObject = content.getJSONObject(index);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				// Each value is cast to String, so a number or nested value in this object throws
				// ClassCastException.
				String value = (String)jsonObject.get(name);
				map.put(name, value);
			}
		}
		return map ;
	}



	/**
	 * Only a method taking exactly one String parameter matches; setters that take int or boolean
	 * are not found.
	 */
	private static void setProperty(String p_name, String p_value,Object p_object) throws OasisSdkException{
		//参数校验
		if(null == p_value || p_value.length()==0) return;
		// 获取该Bean反射出来的class对象
		Class<?> cls = p_object.getClass();
		// 得到set方法名:规则：p_name的首字母必须大写
		String methodName = toSetterName(p_name);
		Method method = null;
		try {
			// 获取该设置成员变量为String类型的变量的方法
			method = cls.getDeclaredMethod(methodName, String.class);
			// 使用set方法，将p_value值设置进去
			method.invoke(p_object, p_value);
		}  catch (SecurityException e) {
			throw new OasisSdkException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new OasisSdkException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new OasisSdkException(e.getMessage());
		} catch (InvocationTargetException e) {
			throw new OasisSdkException(e.getMessage());
		} catch (NoSuchMethodException e) {
			// A missing setter is looked for on the direct superclass only, not on classes further
			// up.
			Class<?> superClass = cls.getSuperclass();
			try {
				// Failure to find the setter there too is ignored, so JSON keys with no matching
				// setter are silently dropped.
				method = superClass.getDeclaredMethod(methodName,String.class);
				method.invoke(p_object, p_value);
			} catch (SecurityException e1) {
				throw new OasisSdkException(e1.getMessage());
			} catch (NoSuchMethodException e1) {
				//该属性无法值填充
			} catch (IllegalArgumentException e1) {
				throw new OasisSdkException(e1.getMessage());
			} catch (IllegalAccessException e1) {
				throw new OasisSdkException(e1.getMessage());
			} catch (InvocationTargetException e1) {
				throw new OasisSdkException(e1.getMessage());
			}
		}
	}

	/**
	 * 将属性名变成方法名set***
	 * @param fieldName 属性名
	 * @return 方法名
	 */
	private static String toSetterName(String fieldName) {
		char[] cs = fieldName.toCharArray();
		// Only an ASCII lowercase first letter (97 to 122) is raised to uppercase by subtracting
		// 32, so "roleName" becomes "setRoleName"; an empty name throws
		// ArrayIndexOutOfBoundsException.
		if (cs[0] >= 97 && cs[0] <= 122) {
			cs[0] -= 32;
		}
		return "set" + new String(cs);
	}
}
