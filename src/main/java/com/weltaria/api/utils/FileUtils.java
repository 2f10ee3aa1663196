/*
 * Returns the path of an "api" folder at the root of mounted external storage, creating it when
 * missing. It returns null when storage is not mounted or the folder cannot be created.
 */
package com.weltaria.api.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils
{
	public static final String LOCATDIR = "api";
	
	public static String getLocatDirPath()
	{
		String SDPATH = "";
		String LocatDir = "";
		String state = Environment.getExternalStorageState();
		boolean isExist = Environment.MEDIA_MOUNTED.equals(state);
		if (isExist)
		{
			SDPATH = Environment.getExternalStorageDirectory().getPath();
			LocatDir = SDPATH + "/" + LOCATDIR;
			File file = new File(LocatDir);
			boolean result = true;
			if (!file.exists())
			{
				result = file.mkdir();
			}
			if (result)
			{
				return LocatDir;
			}
		}
		return null;
	}
}
