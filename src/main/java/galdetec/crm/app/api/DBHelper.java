/*
 * Wraps one SQLite file holding dictionary and district tables. CreateDatabase copies the bundled
 * raw resource basedata to DB_PATH on first use, and the query methods turn ids and name fragments
 * into cursors, maps or strings. Every query method shares the single database field, opening it
 * at DB_PATH when it is null or closed. The cursor-returning methods leave the connection open,
 * while the map- and string-returning ones close both cursor and database, so the next call
 * reopens it.
 */
package galdetec.crm.app.api;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import galdetec.crm.wetobao.R;

/**
 * 数据库连接类
 * */
public class DBHelper {
	/**
	 * Set only by the Context constructor; CreateDatabase reads the raw resource through it.
	 */
	private Context mContext;

	/**
	 * Full path of the database file; every open, existence check and delete uses it.
	 */
	public String DB_PATH = "";
	public static final String TAG = "DBHelper";
	public static final String DB_NAME = "basedata.db";

	/**
	 * Connection shared across calls; it may be null or closed at any time, and each query method
	 * reopens it in either case.
	 */
	private SQLiteDatabase database;

	/**
	 * Chunk size in bytes used when copying the raw resource to disk.
	 */
	private final int BUFFER_SIZE = 400000;
	private boolean initialized;

	/*
	 * 外部可直接传入DBPATH
	 */
	public DBHelper(String dbpath) {
		// Only DB_PATH is set, which is all the query methods read; CreateDatabase needs the
		// Context constructor instead.
		DB_PATH = dbpath;
	}

	public DBHelper(Context mContext) {
		this.mContext = mContext;
		// Places the file directly in the app's private files directory, giving
		// <filesDir>/basedata.db.
		DB_PATH = mContext.getFilesDir().toString() + "/" + DB_NAME;

		// 测试返回路径
		System.out.println("----------------------");
		System.out.println(mContext.getFilesDir().getName().toString());
		System.out.println(DB_PATH);
		System.out.println(mContext.getFilesDir().getPath());
		System.out.println(mContext.getPackageName());
		System.out.println(mContext.getFilesDir().getParent());
		System.out.println("---------------------");
	}

	public String getDBPath() {
		return DB_PATH;
	}

	/**
	 * False when DB_PATH is null; otherwise true only if a file exists at that path.
	 */
	public Boolean IsExistsDB() {
		Boolean bool = false;
		if (DB_PATH != null) {
			File myfile = new File(DB_PATH);
			if (myfile.exists()) {
				bool = true;
			} else {
				bool = false;
			}
		}
		return bool;
	}

	public Boolean DelDatebase() {
		Boolean bool = false;
		String dbpath = DB_PATH;
		File localFile = new File(dbpath);
		// Returns File.delete's result: true only if the file was removed, false when it was
		// absent or could not be deleted.
		return localFile.delete();
	}

	/**
	 * 创建数据库
	 */
	public SQLiteDatabase CreateDatabase() {
		// Copies only when no file exists yet; when one does, nothing is opened here and the
		// current field is returned, which stays null until a query method opens it.
		if (!IsExistsDB())// 判断数据库是否存在
		{
			if (DB_PATH != null) {
				String FilePath = DB_PATH;
				try {
					// 得到输入流
					File myfile = new File(FilePath);
					if (myfile.exists()) {
						myfile.delete();
					}
					// The resource is copied byte for byte into DB_PATH in chunks of up to
					// BUFFER_SIZE bytes.
					InputStream is = mContext.getResources().openRawResource(
							R.raw.basedata);

					FileOutputStream fos = new FileOutputStream(FilePath);

					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);

							baos.write(buffer, 0, count);
							byte[] imgbyte = baos.toByteArray();

							String my = new String(imgbyte, "UTF-8"); // 最终的汉字转换过来的
						}

						fos.flush();
					} finally {
						// Closing in finally releases both streams even when a read or write
						// fails; the IOException then reaches the catch below.
						fos.close();
						is.close();
					}

					// Opens the copied file and keeps it in the shared field for later queries.
					database = SQLiteDatabase.openOrCreateDatabase(FilePath,
							null);
					// Reads every dictionary row and prints its second column as a check of the
					// copy; this cursor is not returned.
					String sql = "select * from dictionary";
					Cursor cursor = database.rawQuery(sql, null);
					System.out.println(cursor.getCount());
					while (cursor.moveToNext()) {
						System.out.println(cursor.getString(1));
					}
					return database;
				} catch (android.content.res.Resources.NotFoundException e) {
					// A missing resource or failed copy only prints the trace, and control falls
					// through to the final return.
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Reached only when DB_PATH is null; prints a message and returns the field
				// unchanged.
				System.out.println("\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd\ufffd");
			}
		}
		return database;
	}

	/**
	 * 得到属性信息列表
	 */
	public Cursor GetPropertyList(String tmpstr) {
		Cursor cursor=null;
		// The subquery picks the id of a top-level entry (parentid=0) whose label contains the
		// trimmed text, and the outer query lists that entry's children; if several top-level
		// labels match, SQLite takes the first row of the subquery. Example: a match with id 5
		// returns all rows with parentid=5.
		String sql = "select id,label from dictionary where parentid=(select id from dictionary where parentid=0 and label like '%' || ? || '%')";
		// The null check must come before isOpen, and together they reopen the file after a
		// closing method has run.
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (database != null) {
			// tmpstr must not be null, since it is trimmed before binding.
			cursor = database.rawQuery(sql, new String[] { tmpstr.trim() });
			System.out.println(cursor.getCount());
			// This loop walks the cursor to its end, so the caller receives it past the last row
			// and must move it back, for example with moveToFirst, before reading.
			while (cursor.moveToNext()) {
				System.out.println("********一行完结**********");
				System.out.println(cursor.getString(0) + cursor.getString(1));
			}
		}
		return cursor;
	}

	/**
	 * 得到地区信息
	 */
	public Cursor GetProvinceList() {
		Cursor cursor=null;
		// Provinces are the district rows with upid 0; the cursor is returned unread and the
		// connection stays open.
		String sql = "select id,name from district where upid=0";
		HashMap<String, String> paralist = new HashMap<String, String>();
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (database != null) {
			cursor = database.rawQuery(sql, null);
			System.out.println(cursor.getCount());
		}
		return cursor;
	}

	/**
	 * 根据Province ID查询市级城市的列表数据
	 * 
	 * @param Pid
	 */
	public Cursor GetCityList(String Pid) {
		Cursor cursor=null;
		// Lists the districts whose upid is Pid, i.e. the direct children of that district id.
		String sql = "select id,name from district where upid=?";
		HashMap<String, String> paralist = new HashMap<String, String>();
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (database != null) {
			cursor = database.rawQuery(sql, new String[] { Pid });
			System.out.println(cursor.getCount());
		}
		return cursor;
	}

	/**
	 * 通过dictionary的ID查询相应名称
	 * 
	 * @param _id
	 */
	public HashMap<String, String> GetDictionaryByID(String _id) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		String sql = "select parentid,label from dictionary where id=?";
		Cursor cursor=null;
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (database != null) {
			 cursor = database.rawQuery(sql, new String[] { _id });
			
			System.out.println(cursor.getCount());
			// If several rows share the id, the last one's values win; an unknown id returns an
			// empty map.
			while (cursor.moveToNext()) {
				dataMap.put("parentid", cursor.getString(0));
				dataMap.put("name", cursor.getString(1));
				System.out.println("********一行完结**********");
				System.out.println(cursor.getString(0) + cursor.getString(1));
			}
			cursor.close();
			// Closing here means the next query method reopens the file through its isOpen check.
			database.close();
		}
		return dataMap;
	}

	/**
	 * 通过父ID查询相应名称
	 * 
	 * @param _id
	 */
	public HashMap<String, String> GetDistrictList(String _id) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		String sql = "select upid,name from district where upid=?";
		Cursor cursor=null;
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (database != null) {
			cursor = database.rawQuery(sql, new String[] { _id });
			System.out.println(cursor.getCount());
			while (cursor.moveToNext()) {
				// Every row has upid equal to _id, so all puts use the same key and the map ends
				// with at most one entry: _id mapped to the last row's name.
				dataMap.put(cursor.getString(0), cursor.getString(1));
				System.out.println("********一行完结**********");
				System.out.println(cursor.getString(0) + cursor.getString(1));
			}
			cursor.close();
			database.close();
		}
		return dataMap;
	}

	public String GetDistrictNameByID(String _id) {
		String s = "";
		// Both null and the literal text "null" give an empty string without touching the
		// database.
		if (_id == null) {
			s = "";
		} else if ("null".equals(_id)) {
			s = "";
		} else {
			String sql = "select id,name from district where id=?";
			s = "";
			Cursor cursor=null;
			if (database == null) {
				database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
			}
			if (!database.isOpen()) {
				database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
			}
			if (database != null) {
				cursor = database.rawQuery(sql, new String[] { _id });
				System.out.println(cursor.getCount());
				while (cursor.moveToNext()) {
					// The last matching row wins; no match leaves the empty string.
					s = cursor.getString(1);
					System.out.println("********一行完结**********");
					System.out.println(cursor.getString(0)
							+ cursor.getString(1));
				}
				cursor.close();
				database.close();
			}
		}
		return s;
	}

	/**
	 * tmpi为0时按名称查询地区（返回"upid,id"），否则按名称查询字典ID
	 */
	public String GetIDfromDistrict(String strcity, int tmpi) {
		String restr = "";
		String sql;
		if (tmpi == 0) {
			// Matches names containing the trimmed text; with several matches only the last row's
			// value survives the loop below.
			sql = "select id,upid from district where name like '%' || ? || '%'";
		} else {
			sql = "select id from dictionary where label like '%' || ? || '%'";
		}
		Cursor cursor=null;
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		if (database != null) {
			// strcity must not be null, since it is trimmed before binding.
			cursor = database.rawQuery(sql, new String[] { strcity.trim() });
			System.out.println(cursor.getCount());
			while (cursor.moveToNext()) {
				if (tmpi == 0) {
					// Example: a row with id 3201 and upid 32 yields "32,3201".
					restr = cursor.getString(1) + "," + cursor.getString(0);
					System.out.println("********一行完结**********");
					System.out.println(cursor.getString(0)
							+ cursor.getString(1));
				} else {
					restr = cursor.getString(0);
					System.out.println("********一行完结**********");
					System.out.println(cursor.getString(0));
				}
			}
			cursor.close();
			database.close();
		}
		return restr;
	}
}
