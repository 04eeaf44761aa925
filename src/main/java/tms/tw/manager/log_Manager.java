/*
 * Reads and writes raw, unencoded strings in the "share" preference file through one shared
 * instance; getIntance keeps the first Activity it is given and ignores later ones.
 */
package tms.tw.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class log_Manager {
	private SharedPreferences sp ;
	private  static log_Manager log_Manager;
	public  log_Manager(Activity ctx){
		sp =ctx.getSharedPreferences("share", Context.MODE_PRIVATE);
	}
	
	public static log_Manager getIntance(Activity ctx) {
		if (log_Manager == null) {
			log_Manager = new log_Manager(ctx);
			return log_Manager;
		}
		return log_Manager;
	}
	
	public void setString(String key, String value){
		// commit writes synchronously.
		sp.edit().putString(key, value).commit();
	}
	
	public String getString(String key){
		// A missing key reads as "1".
		String rtnData = sp.getString(key,"1");
		return rtnData;
	}
}
