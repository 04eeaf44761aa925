/*
 * Reads county id and name pairs from location.xml in the files directory, or from the bundled raw
 * resource when that file is absent. Each line contributes at most one entry, a map with the id
 * parsed as an Integer under key 1 and the county name under key 2.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class _Locations {
	public ArrayList<HashMap<Integer, Object>> Locations = new ArrayList<HashMap<Integer, Object>>();
	Context ctx = null;
	public _Locations(Context ctx) {
		this.ctx = ctx;
		
		File FilesDir = this.ctx.getFilesDir();
		File LocationsFile = new File(FilesDir, "location.xml");
		try {
			InputStream is;
			if(!LocationsFile.exists()){
				is = ctx.getResources().openRawResource(R.raw.location);
			}
			else{
				is = new FileInputStream(LocationsFile);
			}			
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			//<counties><county Id="09020" County="金門縣"/></counties>
			Pattern p = Pattern.compile("Id=\"(\\d*)\"\\sCounty=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
			
			while((line = reader.readLine()) != null){
				Matcher m = p.matcher(line);
				// Only the first match on each line is used, so several county elements on one
				// line yield a single entry.
				if(m.find()){
					HashMap<Integer, Object> curRegLocation = new HashMap<>();
					curRegLocation.put(1, Integer.parseInt(m.group(1)));//Id
					curRegLocation.put(2, m.group(2));//County
					Locations.add(curRegLocation);
				}
			}
			reader.close();
			is.close();
			
		} catch (Exception e) {
			Log.d("_Locations", e.getMessage());
			e.printStackTrace();
		}	
	}
	
	public ArrayList<HashMap<Integer, Object>> getAllLocation(){
		// Returns the list held by this instance itself, so any change a caller makes also changes
		// it here.
		return this.Locations;
	}
}
