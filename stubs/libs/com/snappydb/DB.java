// Stand-in for SnappyDB's com.snappydb.DB (its native LevelDB part cannot run here): a small
// key-value store with sorted keys, kept in one file and loaded into a TreeMap when opened,
// written back on close. Every value is stored with Kryo, as SnappyDB stores objects; stored
// classes need a no-arg constructor. Reading a missing key or a value of another type throws.
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DB {
	private final File file;
	private final TreeMap<String, byte[]> store = new TreeMap<String, byte[]>();
	private final Kryo kryo = new Kryo();
	private boolean open = true;
	private boolean dirty;

	/**
	 * One flat file holding a count, then key, length and bytes for each entry, read whole into
	 * memory. SnappyDB keeps a LevelDB directory instead, so neither can open the other's data.
	 */
	DB(File file) throws SnappydbException {
		this.file = file;
		kryo.setRegistrationRequired(false);
		if (!file.exists())
			return;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String key = in.readUTF();
				byte[] value = new byte[in.readInt()];
				in.readFully(value);
				store.put(key, value);
			}
		} catch (IOException e) {
			throw new SnappydbException("cannot read " + file, e);
		} finally {
			closeQuietly(in);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Nothing reaches the file before this call, and only if something changed. SnappyDB writes
	 * each put through LevelDB as it happens, so a DB left unclosed here loses all its changes.
	 */
	public void close() throws SnappydbException {
		if (!open)
			return;
		open = false;
		if (!dirty)
			return;
		File tmp = new File(file.getPath() + ".tmp");
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(tmp));
			out.writeInt(store.size());
			for (Map.Entry<String, byte[]> e : store.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
			out.close();
			out = null;
			if (!tmp.renameTo(file))
				throw new IOException("cannot rename " + tmp);
			dirty = false;
		} catch (IOException e) {
			throw new SnappydbException("cannot write " + file, e);
		} finally {
			closeQuietly(out);
		}
	}

	public void put(String key, byte[] value) throws SnappydbException {
		write(key, value);
	}

	public void put(String key, String value) throws SnappydbException {
		write(key, value);
	}

	public void put(String key, Serializable value) throws SnappydbException {
		write(key, value);
	}

	public void put(String key, Serializable[] value) throws SnappydbException {
		write(key, value);
	}

	public void put(String key, Object value) throws SnappydbException {
		write(key, value);
	}

	public void put(String key, Object[] value) throws SnappydbException {
		write(key, value);
	}

	public void putInt(String key, int val) throws SnappydbException {
		write(key, val);
	}

	public void putShort(String key, short val) throws SnappydbException {
		write(key, val);
	}

	public void putBoolean(String key, boolean val) throws SnappydbException {
		write(key, val);
	}

	public void putDouble(String key, double val) throws SnappydbException {
		write(key, val);
	}

	public void putFloat(String key, float val) throws SnappydbException {
		write(key, val);
	}

	public void putLong(String key, long val) throws SnappydbException {
		write(key, val);
	}

	public void del(String key) throws SnappydbException {
		checkOpen();
		if (store.remove(key) != null)
			dirty = true;
	}

	public String get(String key) throws SnappydbException {
		return read(key, String.class);
	}

	public byte[] getBytes(String key) throws SnappydbException {
		return read(key, byte[].class);
	}

	public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
		return read(key, className);
	}

	public <T> T getObject(String key, Class<T> className) throws SnappydbException {
		return read(key, className);
	}

	public <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException {
		return readArray(key, className);
	}

	public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
		return readArray(key, className);
	}

	public short getShort(String key) throws SnappydbException {
		return read(key, Short.class);
	}

	public int getInt(String key) throws SnappydbException {
		return read(key, Integer.class);
	}

	public boolean getBoolean(String key) throws SnappydbException {
		return read(key, Boolean.class);
	}

	public double getDouble(String key) throws SnappydbException {
		return read(key, Double.class);
	}

	public long getLong(String key) throws SnappydbException {
		return read(key, Long.class);
	}

	public float getFloat(String key) throws SnappydbException {
		return read(key, Float.class);
	}

	/** Keys that start with prefix, in key order. */
	public String[] findKeys(String prefix) throws SnappydbException {
		checkOpen();
		List<String> keys = new ArrayList<String>();
		for (String key : store.tailMap(prefix, true).keySet()) {
			if (!key.startsWith(prefix))
				break;
			keys.add(key);
		}
		return keys.toArray(new String[keys.size()]);
	}

	/** Keys from startPrefix to endPrefix, both included, in key order. */
	public String[] findKeysBetween(String startPrefix, String endPrefix) throws SnappydbException {
		checkOpen();
		if (startPrefix.compareTo(endPrefix) > 0)
			return new String[0];
		return store.subMap(startPrefix, true, endPrefix, true).keySet().toArray(new String[0]);
	}

	public int countKeys(String prefix) throws SnappydbException {
		return findKeys(prefix).length;
	}

	public int countKeysBetween(String startPrefix, String endPrefix) throws SnappydbException {
		return findKeysBetween(startPrefix, endPrefix).length;
	}

	public boolean exists(String key) throws SnappydbException {
		checkOpen();
		return store.containsKey(key);
	}

	private void checkOpen() throws SnappydbException {
		if (!open)
			throw new SnappydbException("database is closed");
	}

	/**
	 * Strings and byte arrays go through Kryo too, with their class. SnappyDB stores them as raw
	 * bytes, so get on a key put as bytes works there but throws here.
	 */
	private void write(String key, Object value) throws SnappydbException {
		checkOpen();
		if (key == null || value == null)
			throw new SnappydbException("key and value must not be null");
		Output out = new Output(256, -1);
		try {
			kryo.writeClassAndObject(out, value);
		} catch (KryoException e) {
			throw new SnappydbException("cannot store " + key, e);
		}
		store.put(key, out.toBytes());
		dirty = true;
	}

	private Object read(String key) throws SnappydbException {
		checkOpen();
		byte[] bytes = store.get(key);
		if (bytes == null)
			throw new SnappydbException("no value for " + key);
		try {
			return kryo.readClassAndObject(new Input(bytes));
		} catch (KryoException e) {
			throw new SnappydbException("cannot read " + key, e);
		}
	}

	private <T> T read(String key, Class<T> type) throws SnappydbException {
		Object value = read(key);
		if (!type.isInstance(value))
			throw new SnappydbException(key + " does not hold a " + type.getName());
		return type.cast(value);
	}

	@SuppressWarnings("unchecked")
	private <T> T[] readArray(String key, Class<T> type) throws SnappydbException {
		Object[] values = read(key, Object[].class);
		T[] ret = (T[]) Array.newInstance(type, values.length);
		try {
			System.arraycopy(values, 0, ret, 0, values.length);
		} catch (ArrayStoreException e) {
			throw new SnappydbException(key + " does not hold " + type.getName() + " elements", e);
		}
		return ret;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
