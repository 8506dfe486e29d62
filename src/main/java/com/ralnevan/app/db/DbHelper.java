/*
 * Wraps one SnappyDB key-value store behind a lazily created single instance. Each read, write,
 * search or delete opens the store, makes one SnappyDB call and closes it again. A one-permit
 * semaphore, taken in openDb and returned in closeDb, lets only one such operation run at a time
 * across threads. SnappydbExceptions go to the optional IDbException listener and are printed. The
 * getters then return null, 0 or false, so a failure reads like a missing or zero value.
 */
package com.ralnevan.app.db;

import android.content.Context;

import com.ralnevan.app.interf.IDbException;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

public class DbHelper {
	//采用单例
	private static DbHelper dbHelper;
	/**
	 * One listener serves the whole instance, and setDbException replaces it for every caller.
	 */
	private IDbException dbException;
	//数据库操作信号量
	final Semaphore semp = new Semaphore(1);
	public IDbException getDbException(){
		return dbException;
	}
	public void setDbException(IDbException dbException) {
		this.dbException =dbException;
	}	
	private DbHelper(Context context){
		mContext=context;		
	}
	
	/**
	 * The first call creates the instance and keeps its Context; contexts passed later are
	 * ignored.
	 */
	public static DbHelper getInstance(Context context){
		
		if(dbHelper==null){
			dbHelper=new DbHelper(context);
		}
		return dbHelper;
	}

	private Context mContext;
	/**
	 * Handle opened for each operation; between operations it may be null or already closed.
	 */
	private DB snappydb;
	public DB getSnappydb() {
		return snappydb;
	}
	
	
	/**
	 * Every openDb must be followed by closeDb on the same path. Otherwise the permit is never
	 * returned and the next openDb blocks. An open that fails returns the permit at once, since
	 * closeDb then finds no open handle.
	 */
	public void openDb(){
		try {
			// 拿到信号量才允许操作			
			semp.acquire();
			// The open is skipped while a handle is still open, so that handle is reused.
			if(snappydb==null||!snappydb.isOpen())
			 snappydb= DBFactory.open(mContext);	
			
		} catch (Exception e) {
			// An InterruptedException comes from acquire, so no permit was taken. Any other
			// exception arose after acquire, so the permit is returned here.
			if(!(e instanceof InterruptedException))
				semp.release();
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
	}
	
	public void closeDb(){
		try {
			// Release is tied to closing an open handle, so a failed open, which has already
			// released, is not released a second time.
			if(snappydb!=null&& snappydb.isOpen()){
				snappydb.close();
				// 释放信号量			
				semp.release();
				}
		} catch (Exception e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
	}	
	
	/**
	 * Also synchronized on the instance, though the semaphore already serializes this call with
	 * all the others.
	 */
	public synchronized void put(String key, byte[] value){
		openDb();
		try {
			snappydb.put(key, value);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		// closeDb sits after the catch, so a failing put still returns the permit.
		closeDb();
			
	}	

	public void put(String key, String value){
		openDb();
		try {
			snappydb.put(key, value);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
	}
   
	public void put(String key, Serializable value){
		openDb();
		try {
			snappydb.put(key, value);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void put(String key, Serializable[] value){
		openDb();
		try {
			snappydb.put(key, value);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void put(String key, Object object){
		openDb();
		try {
			snappydb.put(key, object);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
			closeDb();
	}
	
	public void put(String key, Object[] object){
		openDb();
		try {
			snappydb.put(key, object);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void putInt(String key, int val){
		openDb();
		try {
			snappydb.putInt(key, val);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void putShort(String key, short val){
		openDb();
		try {
			snappydb.putShort(key, val);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}

	public void putBoolean(String key, boolean val){
		openDb();
		try {
			snappydb.putBoolean(key, val);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void putDouble(String key, double val){
		openDb();
		try {
			snappydb.putDouble(key, val);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
	}
	
	public void putFloat(String key, float val){
		openDb();
		try {
			snappydb.putFloat(key, val);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
	}
	
	public void putLong(String key, long val){
		openDb();
		try {
			snappydb.putLong(key, val);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}	
	
	public void del(String key){
		openDb();
		try {
			snappydb.del(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();
	}

	public String get(String key){
		// Stays null when the read fails.
		String ret=null;
		openDb();
		try {
			ret=snappydb.get(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	
	public byte[] getBytes(String key){
		byte[] ret=null;
		openDb();
		try {
			ret=snappydb.getBytes(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	
	/**
	 * className must match the type that was stored under the key.
	 */
	public <T extends Serializable> T get(String key,Class<T> className){
		T ret = null;
		openDb();
		try {
			ret =  snappydb.get(key, className);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	
	/**
	 * Unlike get(key, Class), this one puts no Serializable bound on the type.
	 */
	public <T> T getObject(String key,Class<T> className){
		T ret=null;
		openDb();
		try {
			ret= snappydb.getObject(key, className);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	public <T extends Serializable> T[] getArray(String key,Class<T> className){
		 T[] ret=null;
		openDb();
		try {
			ret= snappydb.getArray(key, className);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	public <T> T[] getObjectArray(String key,Class<T> className){
		T[] ret=null;
		openDb();
		try {
			ret= snappydb.getObjectArray(key, className);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	public short getShort(String key){
		// The numeric and boolean getters return 0 or false on failure, which looks the same as a
		// stored zero or false.
		short ret=0;
		openDb();
		try {
			ret=  snappydb.getShort(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	public int getInt(String key){
		int ret=0;
		openDb();
		try {
			ret=  snappydb.getInt(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	} 
	
	public boolean getBoolean(String key){
		boolean ret=false;
		openDb();
		try {
			ret= snappydb.getBoolean(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	} 
	
	public double getDouble(String key){
		double ret=0;
		openDb();
		try {
			ret=  snappydb.getDouble(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	} 
	
	public long getLong(String key){
		long ret=0;
		openDb();
		try {
			ret= snappydb.getLong(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	} 
	
	public float getFloat(String key){
		float ret=0;
		openDb();
		try {
			ret=  snappydb.getFloat(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	} 
	
	/**
	 * Returns the keys that begin with keyWord, or null when the search fails.
	 */
	public String[] findKeys(String keyWord){
		String[] ret = null;
		openDb();
		try {
			ret = snappydb.findKeys(keyWord);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	public String[] findKeysBetween(String key_from,String key_to){
		String[] ret = null;
		openDb();
		try {
			ret = snappydb.findKeysBetween(key_from, key_to);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	/**
	 * Counts keys beginning with keyWord; a failure gives 0, the same as no matches.
	 */
	public int countKeys(String keyWord){
		int ret=0;
		openDb();
		try {
			ret = snappydb.countKeys(keyWord);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	public int countKeysBetween(String key_from,String key_to){
		int ret=0;
		openDb();
		try {
			ret= snappydb.countKeysBetween(key_from, key_to);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	
	/**
	 * Returns false both for a missing key and for a failed check.
	 */
	public boolean exists(String key){
		boolean ret=false;
		openDb();
		try {
			ret= snappydb.exists(key);
		} catch (SnappydbException e) {
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
		return ret;
	}
	

	/**向数组类型的数据继续添加元素，如果不是该类型，覆盖
	 * @param key 
	 * @param object
	 */
	public void addOneByKey(String key, Object object){
		openDb();
		try {		
			// The stored array is read with the element type of the new object.
			Object[] objs_p=snappydb.getObjectArray(key, object.getClass());
			
			if(objs_p!=null){
				// The old items are copied into an array one slot longer with the new object last,
				// so [a, b] plus c becomes [a, b, c].
				Object[] obj_p=new Object[objs_p.length+ 1];
				int i=0;
				for(Object obj:objs_p){
					obj_p[i]=obj;
					i++;
				}
				obj_p[objs_p.length]=object;
				snappydb.put(key, obj_p);
			}else{
				Object[] obj_p=new Object[1];
				obj_p[0]=object;
				snappydb.put(key, obj_p);
			}
			
		} catch (SnappydbException e) {
			// Any read failure, such as a missing key or a stored value of another type,
			// overwrites the key with a one-item array holding just the new object.
			Object[] obj_p=new Object[1];
			obj_p[0]=object;
			try {
				snappydb.put(key, obj_p);
			} catch (SnappydbException e1) {
				e1.printStackTrace();
			}
			// The listener hears of the read failure even when this fallback write succeeds.
			if(dbException!=null)
				 dbException.onDbException(e);
			e.printStackTrace();
		}
		closeDb();	
	
	}

	public void deleteUser() {
		
	}	
	
}
