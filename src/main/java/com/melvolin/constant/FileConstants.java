/*
 * Folder name shared by every external storage path this module builds.
 */
package com.melvolin.constant;

public class FileConstants {
	// 外部存储上本模块的目录
	public static final String FILE_ROOT = "melvolin";
}
