/*
 * Small file helpers that report problems as an empty string or false instead of throwing.
 */
package com.elnevex.hxj.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * SD卡根目录；没有挂载SD卡时返回""
	 */
	public static String getSDCardPath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = Environment.getExternalStorageDirectory();
				if (dir != null) {
					return dir.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isExistFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		// isFile is false for directories, so a directory path reports false.
		return new File(path).isFile();
	}

	/**
	 * 创建文件路径所在的各级目录；目录已存在或创建成功返回 true
	 */
	public static boolean createDir(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return false;
		}
		// Works on the parent of the given file path: "/a/b/c.jpg" makes /a/b, and a bare name
		// like "c.jpg" has no parent and counts as success.
		File parent = new File(filePath).getParentFile();
		if (parent == null) {
			return true;
		}
		if (parent.isDirectory()) {
			return true;
		}
		// The isDirectory check also accepts a directory that appeared between the earlier check
		// and mkdirs.
		return parent.mkdirs() || parent.isDirectory();
	}
}
