/*
 * Groups small helpers: dp and sp conversion by display density, a coarse hours-or-minutes gap
 * between two formatted dates, and zip extraction. unzipFile opens the archive file and hands its
 * stream to extractZip. extractZip writes each entry under the target folder after
 * resolveEntryFile checks that the entry's canonical path stays inside it.
 */
package com.teldefen.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("deprecation")
public class AppUtils {

	public static float dpToPx(Resources resources, float px) {
		final float scale = resources.getDisplayMetrics().density;
		return ((float) px * scale + 0.5f);
	}

	public static float spToPx(Resources resources, float px) {
		final float scale = resources.getDisplayMetrics().scaledDensity;
		return (float) px * scale;
	}

	public static int spToPxRounded(Context context, float spValue) {
		final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 14sp at a scaledDensity of
		// 1.5 gives 21.5, stored as 21.
		return (int) (spValue * scaledDensity + 0.5f);
	}

	/**
	 * 解压出输入流表示的zip文件。<br>
	 * 注意：该方法包含IO操作，不可在UI线程中调用
	 * 
	 * @param is
	 *            输入流
	 * @param folderPath
	 *            解压文件存放的目录路径
	 * @throws IOException
	 */
	private static void extractZip(InputStream is, String folderPath)
			throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(is);
		ZipEntry zipEntry = null;
		// getNextEntry moves to the next entry, and read below returns -1 at the end of that
		// entry, so each file gets only its own bytes.
		while ((zipEntry = zipInputStream.getNextEntry()) != null) {
			// 获取zip包中的文件名
			String fileName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// 文件名是以/结尾的，表示要创建目录
				fileName = fileName.substring(0, fileName.length() - 1);
				File folder = resolveEntryFile(folderPath, fileName);
				folder.mkdirs();
			} else {
				// 创建文件
				File file = resolveEntryFile(folderPath, fileName);
				// createNewFile needs the parent folder, which is created here because its directory
				// entry may be missing or come later in the archive.
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					// 将输入流写入到文件中
					byte[] data = new byte[1024];
					int count;
					while ((count = zipInputStream.read(data)) != -1) {
						fileOutputStream.write(data, 0, count);
						fileOutputStream.flush();
					}
				} finally {
					fileOutputStream.close();
				}
			}
		}

		zipInputStream.close();
	}

	private static File resolveEntryFile(String folderPath, String fileName)
			throws IOException {
		// Compares canonical paths that each end in a separator. This rejects entries such as
		// "../x" that resolve outside folderPath, and stops "/data/out" from matching a sibling
		// "/data/outside".
		String basePath = new File(folderPath + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File file = new File(folderPath + File.separator + fileName);
		if (!(file.getCanonicalPath() + File.separator).startsWith(basePath)) {
			throw new IOException("Zip entry is outside of the target folder: " + fileName);
		}
		return file;
	}

	/**
	 * 时间查
	 * */
	public static String timeDifference(String date1, String date2,
			SimpleDateFormat sft) {
		long abs = 0;
		long abs2 = 0;
		long abs3 = 0;
		try {
			java.util.Date begin = sft.parse(date1);
			java.util.Date end = sft.parse(date2);
			long between = 0;
			if (begin.getTime() < end.getTime()) {
				between = end.getTime() - begin.getTime();
			} else {
				between = begin.getTime() - end.getTime();
			}

			// abs stays 0, so abs2 is the whole hours between the dates and abs3 the leftover
			// minutes. Dates 90 minutes apart give 1 and 30, shown as "1小时"; 45 minutes apart
			// gives "45分钟".
			abs2 = between / (3600 * 1000) - abs * 24;
			abs3 = between / (60 * 1000) - abs * 24 * 60 - abs2 * 60;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Gaps under one minute and dates that fail to parse both fall back to "1分钟".
		String time = "1分钟";
		if (abs2 > 0) {
			time = abs2 + "小时";
		} else if (abs3 > 0) {
			time = abs3 + "分钟";
		}
		return time;
	}

	public static void unzipFile(String zipFile, String folderPath)
			throws IOException {
		FileInputStream fileInputStream = new FileInputStream(zipFile);
		try {
			extractZip(fileInputStream, folderPath);
		} finally {
			fileInputStream.close();
		}
	}
}
