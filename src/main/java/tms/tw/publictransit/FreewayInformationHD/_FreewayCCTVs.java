/*
 * Loads freeway camera entries by scanning an XML file line by line with a regular expression. It
 * reads the copy in the app's files directory when one exists and falls back to the bundled raw
 * resource otherwise. Each match becomes a map keyed 1 to 4 (road speed id, section, large image
 * URL, freeway id). The constructor fills CCTVs once, and the two lookup methods filter it.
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

public class _FreewayCCTVs {
	public ArrayList<HashMap<Integer, Object>> CCTVs = new ArrayList<HashMap<Integer, Object>>();
	Context ctx = null;
	public _FreewayCCTVs(Context ctx) {
		this.ctx = ctx;
		
		File FilesDir = this.ctx.getFilesDir();
		File FreewayCCTVsFile = new File(FilesDir, "freewaycctvoneside.xml");
		try {
			InputStream is;
			if(!FreewayCCTVsFile.exists()){
				is = ctx.getResources().openRawResource(R.raw.freewaycctvoneside);
			}
			else{
				is = new FileInputStream(FreewayCCTVsFile);
			}			
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			//<CCTV CCTV_ID="01F2263S" ROADSPEED_ID="1" ROADSECTION="五股－外環匝道" HTTP="http://tisvcloud.freeway.gov.tw/history/CCTV/320x240/01F2263S.jpg" URL="http://tisvcloud.freeway.gov.tw/history/CCTV/650x490/01F2263S.jpg" FREEWAYID="1" DIRECTION="N" />
			Pattern p = Pattern.compile("CCTV_ID=\"[^\"]*\"\\sROADSPEED_ID=\"([^\"]*)\"\\sROADSECTION=\"([^\"]*)\"\\sHTTP=\"[^\"]*\"\\sURL=\"([^\"]*)\"\\sFREEWAYID=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
			
			while((line = reader.readLine()) != null){
				Matcher m = p.matcher(line);
				// A loop rather than a single find, so one line holding several CCTV elements
				// yields one entry each.
				while(m.find()){
					HashMap<Integer, Object> curRegCCTV = new HashMap<>();
					curRegCCTV.put(1, m.group(1));//ROADSPEED_ID
					curRegCCTV.put(2, m.group(2));//ROADSECTION
					curRegCCTV.put(3, m.group(3));//URL
					curRegCCTV.put(4, m.group(4));//FREEWAYID
					CCTVs.add(curRegCCTV);
				}
			}
			reader.close();
			is.close();
			
		} catch (Exception e) {
			Log.d("_FreewayCCTVs", e.getMessage());
			e.printStackTrace();
		}
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public ArrayList<HashMap<Integer, Object>> foundCCTVsBySection(String regx){
		// The pattern is tested against key 1, the road speed id, not against the section. It uses
		// find and ignores case, so "1" also matches "12" unless anchored as "^1$".
		Pattern pattern = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
		ArrayList<HashMap<Integer, Object>> result = new ArrayList<>();
		for(HashMap<Integer, Object> m: CCTVs){
			if(pattern.matcher((String)m.get(1)).find()){
				result.add(m);
			}
		}
		return result;
	}
	public ArrayList<HashMap<Integer, Object>> foundCCTVsByFreewayId(String fId){
		ArrayList<HashMap<Integer, Object>> result = new ArrayList<>();
		for(HashMap<Integer, Object> m: CCTVs){
			// Exact, case-sensitive string equality on key 4, the freeway id.
			if(((String)m.get(4)).compareTo(fId) == 0)
				result.add(m);
		}
		return result;		
	}	
}
