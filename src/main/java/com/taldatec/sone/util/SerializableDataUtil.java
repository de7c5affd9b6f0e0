/*
 * Saves a Serializable object under a preferences key as Base64 text of its Java serialization,
 * and can read or remove it again. The preferences come from App's instance on every call.
 * Failures give false or null instead of throwing.
 */
package com.taldatec.sone.util;

import com.taldatec.sone.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象（Java 序列化 + Base64）保存在 SharedPreferences 中
 */
public class SerializableDataUtil<T> {

	private SharedPreferencesUtil getSp() {
		return new SharedPreferencesUtil(App.getInstance());
	}

	public boolean serializableObj(T obj, SharedPreferencesUtil.Key key) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The object and all its fields must be serializable; otherwise the exception is
			// caught and false is returned.
			oos.writeObject(obj);
			oos.close();
			// Stored as Base64 text because the preference value is a string.
			return getSp().cacheData(key, Base64.encode(bos.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 没有保存过或无法读取（如无 App 实例）时返回 null */
	@SuppressWarnings("unchecked")
	public T unSerializableObj(SharedPreferencesUtil.Key key) {
		try {
			String data = getSp().getCacheData(key);
			// A key never saved returns null.
			if (data == null) {
				return null;
			}
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data)));
			// The cast is unchecked, so a wrong type only fails where the caller uses the result.
			T obj = (T) ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			// Corrupt or unreadable data returns null, just like a missing key.
			return null;
		}
	}

	public boolean delSerializableObj(SharedPreferencesUtil.Key key) {
		try {
			return getSp().removeCacheData(key);
		} catch (Exception e) {
			return false;
		}
	}
}
