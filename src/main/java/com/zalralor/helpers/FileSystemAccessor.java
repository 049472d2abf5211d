/*
 * Saves and loads Java-serialized objects in the app's private files, one object per file name;
 * failures on either side are logged and swallowed.
 */
package com.zalralor.helpers;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps objects in the app's private files.
 */
public class FileSystemAccessor {

	public static final String TAG = FileSystemAccessor.class.getName();
	private static final FileSystemAccessor instance = new FileSystemAccessor();

	public static FileSystemAccessor getInstance() {
		return instance;
	}

	public void putObjectToFile(Context context, String name, Serializable object) {
		// MODE_PRIVATE replaces any earlier file of the same name, so each save keeps only the
		// latest object.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
		}
	}

	/** The object kept under name, or null (logged) when there is none. */
	public Object getObjectFromFile(Context context, String name) {
		// Callers must cast the result to the type that was saved under this name.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
			return in.readObject();
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			return null;
		}
	}
}
