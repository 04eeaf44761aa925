/*
 * Copies the bundled interchange SQLite database into the app's files directory each time an
 * instance is built, overwriting any earlier copy. Each query then opens that copy read-only,
 * reads the matching rows into maps and closes the database before returning. Callers get the rows
 * for one freeway ordered by the meter column.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class _InterChange {

	Context ctx = null;
	public _InterChange(Context ctx) {
		this.ctx = ctx;		
		File FilesDir = ctx.getFilesDir();	
		
		try {
			InputStream isInterChageDB = ctx.getResources().openRawResource(R.raw.interchangedb);
			
			
			// false means truncate and overwrite, so every construction replaces the stored
			// database with the bundled one.
			OutputStream osInterChageFileDB = new FileOutputStream(FilesDir + "/" + "interchangedb.sqlite",
					false);
			
			// Copy the database into the destination
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = isInterChageDB.read(buffer)) > 0) {
				osInterChageFileDB.write(buffer, 0, length);
			}
			osInterChageFileDB.flush();
			osInterChageFileDB.close();
			isInterChageDB.close();
			
		} catch (Exception e) {
			// A failed copy is only logged; later queries use whatever file already exists, and if
			// opening it fails they return an empty list.
			Log.d("i68CopyDb", e.getMessage());			
		}
	}
	//找交流道
	public ArrayList<HashMap<Integer, Object>> foundInterChangeByFreewayId(String Id){
		// Filled in meter order; the list is empty when nothing matches or the query fails.
		ArrayList<HashMap<Integer, Object>> arr = new ArrayList<HashMap<Integer, Object>>();
		
		File FilesDir = ctx.getFilesDir();
		SQLiteDatabase interchangedb = null;
		Cursor interchangecs = null;
		
		
		try {
			interchangedb = SQLiteDatabase.openDatabase(FilesDir + "/"
					+ "interchangedb.sqlite", null, SQLiteDatabase.OPEN_READONLY);
			
			interchangecs = interchangedb.query("InterChange", 
					new String[]{"FreewayId", "Id", "name", "meter", "CrossRoad", "CrossId", "DIRECTION"}, 
					"FreewayId = ?", 
					new String[]{Id}, null, null, "meter");
			for(int ii = 0; ii < interchangecs.getCount(); ii++){
				interchangecs.moveToPosition(ii);
				HashMap<Integer, Object> curROW = new HashMap<Integer, Object>();
				// The map keys are 2, 4, 5, 8, 9, 10 and 11 for FreewayId, Id, name, meter (as an
				// int), CrossRoad, CrossId and DIRECTION; callers depend on these numbers, not on
				// positions.
				curROW.put(2, interchangecs.getString(0));
				curROW.put(4, interchangecs.getString(1));
				curROW.put(5, interchangecs.getString(2));
				curROW.put(8, interchangecs.getInt(3));
				curROW.put(9, interchangecs.getString(4));
				curROW.put(10, interchangecs.getString(5));
				curROW.put(11, interchangecs.getString(6));
				arr.add(curROW);
			}
			
		} catch (Exception e) {
			// Rows read before a failure are still returned, and the cursor and database are
			// closed below in both cases.
			Log.i("i68", e.getMessage());
		}
		if(interchangecs != null)
			interchangecs.close();

		if(interchangedb != null)
			interchangedb.close();
		
		return arr;
	
	}
}
