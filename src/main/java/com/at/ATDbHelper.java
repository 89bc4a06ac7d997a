package com.at;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * class Title: This is a common SQL db helper.<p>
 * It keeps the waiting tasks, ordered by their time stamps.<p>
 * This is not a thread safe class.<P>
**/
public class ATDbHelper extends SQLiteOpenHelper{
	static final String ID="_id";
	static final String TIME_STAMPS="time_stamps";
	static final String URL="url";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "com.at.db";
	private static final String AT_TABLE_NAME="tb_waitTask";
	/**
	 * The table keeps one row per waiting task; the _id INTEGER PRIMARY KEY is assigned by SQLite
	 * when the inserted values leave it out.
	 */
	private static final String AT_TABLE_CREATE =
	                "CREATE TABLE IF NOT EXISTS " + AT_TABLE_NAME + " (" +
	                TIME_STAMPS+" INTEGER NOT NULL , " +
	                URL+ " TEXT NOT NULL , " +
	                ID+" INTEGER PRIMARY KEY );";  
	/**
	 * Column order matters: readers fetch by index, so 0 is the id, 1 the url and 2 the time
	 * stamp.
	 */
	private static final String[] COLUMNS=new String[]{ID,URL,TIME_STAMPS};
	private static final String WHERE_ID=ID+"=?";
	private static final String ORDER_BY=TIME_STAMPS+" ASC";
	
	public ATDbHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(AT_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}
	public boolean closedb(){
		boolean r=true;
		try{
			getWritableDatabase().close();
		}catch (Exception e){r=false;}
		return r;
	}
	/**
	 * Delete a record by id
	 * @param key
	 * @return true if deleted.
	 */
	public boolean deleteUrl(int key){
		boolean r=true;
		try{
			// Deleting an id that does not exist still returns true; only an exception gives
			// false.
			getWritableDatabase().delete(AT_TABLE_NAME,WHERE_ID,new String[]{Integer.toString(key)});
		}catch (Exception e){r=false;}
		return r;
	}
	/**
	 * Safe way to get total record in db
	 * @return total records
	 */
	public int getCount(){
		Cursor c=null;
		SQLiteDatabase db=getReadableDatabase();
		int r=0;
		try{
			// The count comes from a full query rather than a COUNT statement; any failure yields
			// 0.
			c=db.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,ORDER_BY);
			if(c!=null && c.getCount()>0)
				r=c.getCount();
			c.close();
		}catch (Exception e){
			if(c!=null)try{
				c.close();
			}
			catch(Exception oe){c=null;}
		}
		finally{
			if(c!=null)try{
				c.close();
			}
			catch(Exception ne){c=null;}
		}
		return r;
	}
	public ArrayList getWaitTask(){
		Cursor c=null;
		SQLiteDatabase db=getReadableDatabase();
		ArrayList<ATTagOperation> r=new ArrayList<ATTagOperation>();
		try{
			// Rows come back oldest first, so the list is in waiting order; on any error the rows
			// read so far are returned.
			c=db.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,ORDER_BY);
			if(c!=null){
				if(c.getCount()>0){
					c.moveToFirst();
					do
					{
						// Arguments are url, id and time stamp, matching the COLUMNS order above.
						r.add(new ATTagOperation(c.getString(1),c.getInt(0),c.getLong(2)));
					}while(c.moveToNext());
				}
				c.close();
			}
		}catch (Exception e){}
		finally{
			if(c!=null)try{
				c.close();
			}
			catch(Exception ne){c=null;}
		}
		return r;
	}
	/**
	 * Insert a record
	 * @return true if insertion success,otherwise return false
	 * @param url to be insert
	 */
	public boolean insertUrl(ATTagOperation operation){
		boolean r=false;
		try{
			// The row id returned by insert is not checked, so true means no exception was thrown,
			// not that a row was added.
			getWritableDatabase().insert(AT_TABLE_NAME,null,operation.getContentValue(ATTagOperation.VALUES_ALL));
			r=true;
		}catch (Exception e){}
		return r;
	}
	
	public void outPrintRecord(){
		SQLiteDatabase db=getReadableDatabase();
		Cursor c;
		try{
			c=db.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,null);
			if(c!=null && c.getCount()>0){
				c.moveToFirst();
				do
				{
				}while(c.moveToNext());
			}
			c.close();
		}catch (Exception e){}
	}
	public boolean insertUrl(String url){
		return insertUrl(new ATTagOperation(url));
	}
	/**
	 * If the database is open,return true
	 * @return
	 */
	public boolean isOpen(){
		return getReadableDatabase().isOpen();
	}
}
