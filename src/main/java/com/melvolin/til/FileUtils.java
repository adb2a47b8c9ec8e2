/*
 * Locates the optional debug properties file and copies streams.
 */
package com.melvolin.til;

import android.os.Environment;

import com.melvolin.constant.FileConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	// Config 读取的调试配置文件，可能不存在
	public static File getDebugFile() {
		return new File(Environment.getExternalStorageDirectory(), FileConstants.FILE_ROOT + "/debug.properties");
	}

	// 复制全部字节，然后关闭两个流
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		// Reads to end of stream in 8 KiB chunks; both streams are closed even when copying
		// throws, so callers must not reuse them.
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} finally {
			is.close();
			os.close();
		}
	}
}
