package com.cynotro.tools.client.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把应用目录下的文件压缩成zip文件
 */
public class ZipFile {

	/**
	 * Both names are relative to getFilesDir(), and the entry inside the zip keeps the bare file
	 * name. bufferSize must be positive: with a zero-length buffer read returns 0, so the copy
	 * loop never ends.
	 */
	public ZipFile(Context context, String file, String zipFile, int bufferSize) {
		String dir = context.getFilesDir().getAbsolutePath() + "/";
		FileInputStream in = null;
		ZipOutputStream out = null;
		try {
			in = new FileInputStream(dir + file);
			out = new ZipOutputStream(new FileOutputStream(dir + zipFile));
			out.putNextEntry(new ZipEntry(file));
			byte[] buffer = new byte[bufferSize];
			int readSize;
			while ((readSize = in.read(buffer)) != -1) {
				out.write(buffer, 0, readSize);
			}
			out.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partly written zip so no truncated archive is left behind.
			new File(dir + zipFile).delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
