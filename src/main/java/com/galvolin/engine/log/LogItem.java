/*
 * Base log record holding string keys and values in a HashMap that round-trips through JSON text:
 * toJson writes the whole map as one object, and loadFromJson copies each key back.
 */
package com.galvolin.engine.log;

import com.galvolin.utils.Debug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LogItem implements Serializable {

	protected HashMap<String, String> map=new HashMap<String, String>();
	
	public LogItem(){}
	
	public String put(String key,String value){
		return map.put(key, value);
	}
	
	public String get(String key){
		return map.get(key);
	}
	
	/**
	 * Merges into the current map instead of replacing it; on a JSONException, keys already copied
	 * stay and false is returned.
	 */
	public  boolean loadFromJson(String json) {
		try {
			JSONObject object=new JSONObject(json);
			
			@SuppressWarnings("unchecked")
			Iterator<String> iterator=object.keys();
			
			while(iterator.hasNext()){
				String key=iterator.next().toString();
				String value=object.getString(key);
				map.put(key, value);
			}
			
			return true;
		} catch (JSONException e) {
			Debug.w(LogItem.class.getSimpleName()+" :");
			Debug.w(e);
			return false;
		}
	}
	public  String toJson(){
		JSONObject json=new JSONObject(map);
		return json.toString();
	}
	
}
