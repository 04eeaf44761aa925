/*
 * Persists values in the private preference file "share": ints are stored raw, while strings,
 * string maps, lists of string maps and JSON values are first turned into JSON text and then
 * base64 encoded through putString. Readers reverse this by decoding through getStringZero, whose
 * "0" default marks a missing key, and then parsing the JSON. A parse failure yields an empty or
 * partly filled result instead of an exception. log_Manager opens the same file but writes its
 * strings without encoding.
 */
package tms.tw.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module: 將hashMap、ArrayList與JSON轉成字串, 以base64編碼後存SharePreference
 */
public class SharedPreferencesModule {
	private SharedPreferences sp ;
	public SharedPreferencesModule(Context ctx){
		sp =ctx.getSharedPreferences("share", Context.MODE_PRIVATE);
	}
	
	public void putInt(String key, int value){
		// apply writes to disk in the background, but a read right after already sees the new
		// value in memory.
		sp.edit().putInt(key, value).apply();
	}
	public int getInt(String key){
		// A missing key reads as 0, so it cannot be told apart from a stored 0.
		int value = sp.getInt(key, 0);
		return value;
	}
	
	public void putString(String key, String value){
		// Every string is base64 encoded here, so the getString readers must decode what they
		// read.
		sp.edit().putString(key, base64Encode(value)).apply();
	}
	
	/**
	 * 內容為0時不做base64解碼
	 */
	public String getStringZero(String key){
		String rtnData = sp.getString(key,"0");
		// Stored strings are base64 text, so the raw default "0" is taken to mean the key is
		// absent and is returned without decoding.
		if(!rtnData.equals("0")){
			rtnData = base64Decode(rtnData);
		}
		return rtnData;
	}
	/**
	 * 內容為1時不做base64解碼
	 */
	public String getStringOne(String key){
		String rtnData = sp.getString(key,"1");
		// Same rule as getStringZero, with "1" as the marker for a missing key.
		if(!rtnData.equals("1")){
			rtnData = base64Decode(rtnData);
		}
		return rtnData;
	}
	
	/**
	 * 寫入HashMap JSON 格式至SharePreferences
	 */
	public void putHashMap(String key, HashMap<String, String> data) {
		Iterator iter =data.entrySet().iterator();
		JSONObject json = new JSONObject();
		while (iter.hasNext()) {
		    Map.Entry entry =(Map.Entry) iter.next();
		    try {
				// A JSONException skips only this entry; the remaining entries are still written.
				json.put((String)entry.getKey(), (String)entry.getValue());
			} catch (JSONException e) {
				Log.e(" JSON Record save","error from putArrayList");
			}
		}
		putString(key, json.toString());
	}
	
	/**
	 * 從SharePreferences讀出HashMap JSON 格式
	 */
	public HashMap<String, String> getHashMap(String key) {
		HashMap<String, String> hashData = new HashMap<>();
		String jsonStr= getStringZero(key);
		// A missing key or empty text gives an empty map. Example: stored base64 of {"a":"1"}
		// decodes, names() yields ["a"], and the result is {a=1}.
		if(!jsonStr.equals("0")&& !jsonStr.equals("")){
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONArray mm = json.names();
				// names() returns null for an empty object, which leaves the map empty.
				if(mm!=null){
					for(int k=0 ; k < mm.length() ; k++ ){
						String keyname = mm.getString(k);
						hashData.put(keyname, json.getString(keyname));
					}
				}
			} catch (JSONException e) {
				// Entries copied before the failure stay in the returned map.
				Log.e("JSON Record Read","error from getHashMap");
			}
		}
		return hashData;
	}
	
	/**
	 * 寫入ArrayList extends HashMap JSON 格式至SharePreferences
	 */
	public void putArrayList(String key, ArrayList<HashMap<String, String>> datas){
		JSONArray jsary = new JSONArray();  
		for(int i=0 ;i< datas.size();i++){
			
			HashMap<String, String> hm =datas.get(i);
			Iterator iter =hm.entrySet().iterator();
			JSONObject json = new JSONObject();
			while (iter.hasNext()) {
			    Map.Entry entry =(Map.Entry) iter.next();
			    try {
					json.put((String)entry.getKey(), (String)entry.getValue());
				} catch (JSONException e) {
					Log.e(" JSON Record save","error from putArrayList");
				}
			}

			// Each map becomes one array element, so list order is kept.
			jsary.put(json);
		}
		putString(key, jsary.toString());
	}
	
	/**
	 * 從SharePreferences讀出ArrayList extends HashMap JSON 格式
	 */
	public ArrayList<HashMap<String, String>> getArrayList(String key){
		ArrayList<HashMap<String, String>> hashData = new ArrayList<HashMap<String, String>>();
		String jsonStr= getStringZero(key);
		if(!jsonStr.equals("0")&& !jsonStr.equals("")){
			try {
				JSONArray js = new JSONArray(jsonStr);
				for (int i = 0; i < js.length(); i++) {
					JSONObject json  = js.getJSONObject(i);
					HashMap<String, String> hm = new HashMap<String, String>();
					JSONArray mm = json.names();
					if(mm!=null){
						for(int k=0 ; k < mm.length() ; k++ ){
							String keyname = mm.getString(k);
							hm.put(keyname, json.getString(keyname));
						}
					}
					hashData.add(hm);
				}
			} catch (JSONException e) {
				// Maps added before a malformed element are still returned.
				Log.e("JSON Record Read","error from getArrayList");
			}
		}
		return hashData;
	}

	/**
	 * 寫入JSONObject 至SharePreferences
	 */
	public void putJSONObject(String key, JSONObject jsonObject){
		putString(key, jsonObject.toString());
	}
	/**
	 * 從SharePreferences讀取JSONObject
	 */
	public JSONObject getJSONObject(String key){
		JSONObject json;
		try {
			// A missing key reads as "0", which is not an object, so the catch returns an empty
			// JSONObject; corrupt text ends the same way.
			json = new JSONObject(getStringZero(key));
		} catch (JSONException e) {
			json = new JSONObject();
		}
		return json;
	}
	
	/**
	 * 寫入JSONArray 至SharePreferences
	 */
	public void putJSONArray(String key, JSONArray jsonArray){
		putString(key, jsonArray.toString());
	}
	/**
	 * 從SharePreferences讀取JSONArray
	 */
	public JSONArray getJSONArray(String key){
		JSONArray json;
		try {
			// As in getJSONObject, a missing key or bad text gives an empty JSONArray.
			json = new JSONArray(getStringZero(key));
		} catch (JSONException e) {
			json = new JSONArray();
		}
		return json;
	}
	
    public String base64Encode(String data){
    	try{ 
	    	// Base64.DEFAULT inserts line breaks into the output, and decode accepts them. Any
	    	// failure, such as null input, falls through and returns the input unchanged.
	    	return Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return data;
    }
    
    public String base64Decode(String data) {
    	try{ 
	    	// Text that is not valid base64 is returned unchanged, so a raw value written by
	    	// another writer comes back as it was written.
	    	return new String(Base64.decode(data, Base64.DEFAULT),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return data;
    }
    
}
