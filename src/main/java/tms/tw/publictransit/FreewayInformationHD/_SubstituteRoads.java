/*
 * Loads substitute-road entries from substituteroads.xml in the files directory, or from the
 * bundled raw resource when that file is absent. It matches one element per line with a regular
 * expression. Each entry maps keys 1 to 6 to section (as an Integer), exit freeway id, exit
 * direction, exit interchange, departure interchange and image. getSubstituteRoadsByLocation
 * filters the list by section number.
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

public class _SubstituteRoads {
	public ArrayList<HashMap<Integer, Object>> Roads = new ArrayList<HashMap<Integer, Object>>();
	Context ctx = null;
	public _SubstituteRoads(Context ctx) {
		this.ctx = ctx;
		
		File FilesDir = this.ctx.getFilesDir();
		File LocationsFile = new File(FilesDir, "substituteroads.xml");
		try {
			InputStream is;
			if(!LocationsFile.exists()){
				is = ctx.getResources().openRawResource(R.raw.substituteroads);
			}
			else{
				is = new FileInputStream(LocationsFile);
			}			
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			//<Section Section="6" FreewayIdExit="1" DirectionExit="N" KmExit="364" ICExit="九如系統" FreewayIdDepart="1" KmDepart="332" ICDepart="彰化系統" img=""/>
			Pattern p = Pattern.compile("Section=\"(\\d*)\"\\sFreewayIdExit=\"([^\"]*)\"\\sDirectionExit=\"([^\"]*)\"\\sKmExit=\"\\d*\"\\sICExit=\"([^\"]*)\"\\sFreewayIdDepart=\"[^\"]*\"\\sKmDepart=\"\\d*\"\\sICDepart=\"([^\"]*)\"\\simg=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
			
			while((line = reader.readLine()) != null){
				Matcher m = p.matcher(line);
				if(m.find()){
					HashMap<Integer, Object> curRegRoad = new HashMap<>();
					// A non-numeric or empty section throws here, and the catch ends loading with
					// the entries read so far.
					curRegRoad.put(1, Integer.parseInt(m.group(1)));//Section
					curRegRoad.put(2, m.group(2));//FreewayIdExit
					curRegRoad.put(3, m.group(3));//DirectionExit
					curRegRoad.put(4, m.group(4));//ICExit
					curRegRoad.put(5, m.group(5));//ICDepart
					curRegRoad.put(6, m.group(6));//img
					Roads.add(curRegRoad);
				}
			}
			reader.close();
			is.close();
			
		} catch (Exception e) {
			Log.d("_SubstituteRoad", e.getMessage());
			e.printStackTrace();
		}	
	}
	
	public ArrayList<HashMap<Integer, Object>> getSubstituteRoadsByLocation(int Location){
		ArrayList<HashMap<Integer, Object>> result = new ArrayList<>();
		for(HashMap<Integer, Object> m: Roads){
			// The cast unboxes key 1, so the comparison is numeric; for example, Location 6
			// returns every entry read from Section="6".
			if((Integer)m.get(1) == Location)
				result.add(m);
		}
		return result;
	}
	
	
	
}
