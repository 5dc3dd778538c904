/*
 * Extracts a zip archive into a directory and writes a file or directory tree into an uncompressed
 * zip. unzip walks the entries in order, refuses any whose canonical path leaves the target
 * according to isInsideTarget, and keeps going after a failed entry while setting the result to
 * false. zipFile opens the output stream and hands the source to addToZip, which recurses through
 * directories and writes each file as an entry.
 */
package com.zalrevio.tools;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * targetPath is joined to each entry name by plain concatenation, so it needs a trailing
	 * separator to act as a directory: out/ plus a.txt gives out/a.txt, while out gives outa.txt
	 * beside it. Returns false for empty arguments or when the archive or any entry fails.
	 */
	public static boolean unzip(String fileName, String targetPath) {
		boolean result = true;
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(targetPath)) {
			result = false;
		} else {
			try {
				final int BUFFER = 4096;
				FileInputStream fis = new FileInputStream(fileName);
				BufferedInputStream bis = new BufferedInputStream(fis);
				ZipInputStream zis = new ZipInputStream(bis);
				ZipEntry entry = null;
				String saveDirs = targetPath;
				while ((entry = zis.getNextEntry()) != null) {
					try {
						int count;
						byte data[] = new byte[BUFFER];
						String unzipFileName = entry.getName();
						File fileSave = new File(saveDirs + unzipFileName);
						// Entry names such as ../x resolve outside the target and are refused; the
						// exception lands in the per-entry catch, so only that entry is skipped.
						if (!isInsideTarget(saveDirs, fileSave)) {
							throw new IOException("Zip entry outside target directory: " + unzipFileName);
						}
						if (entry.isDirectory()) {
							fileSave.mkdirs();
							continue;
						}
						File parents = fileSave.getParentFile();
						if (!parents.exists()) {
							parents.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(fileSave);
						BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							bos.write(data, 0, count);
						}
						bos.flush();
						bos.close();
						try {
							new File(fileName).delete();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						result = false;
					}
				}
				zis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	private static boolean isInsideTarget(String basePath, File file) throws IOException {
		File base = new File(basePath).getAbsoluteFile();
		// Matches how unzip concatenates paths: without a trailing separator the files land in the
		// parent of basePath, so that parent is the bound.
		if (!basePath.endsWith(File.separator) && !basePath.endsWith("/")) {
			base = base.getParentFile();
		}
		if (base == null) {
			return false;
		}
		String baseCanonical = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/out2 from passing as inside
		// /data/out.
		if (!baseCanonical.endsWith(File.separator)) {
			baseCanonical = baseCanonical + File.separator;
		}
		return file.getCanonicalPath().startsWith(baseCanonical);
	}

	public static void zipFile(String sourceFilePath, String zipFilePath)
			throws Exception {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));
			// Entries are stored without compression.
			out.setLevel(Deflater.NO_COMPRESSION);
			File sourceFile = new File(sourceFilePath);
			addToZip(sourceFile.getParent() + File.separator,
					sourceFile.getName(), out);
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The entry name is relativePath, the name passed to this call; for a directory, each child is
	 * visited with the directory joined onto filePath. An empty directory becomes a single entry
	 * ending in a separator so that it survives extraction.
	 */
	private static void addToZip(String filePath, String relativePath,
			ZipOutputStream out) throws Exception {
		if (null == out) {
			return;
		}
		File sourceFile = new File(filePath + relativePath);
		if (sourceFile.isFile()) {
			ZipEntry zipEntry = new ZipEntry(relativePath);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(sourceFile);
				out.putNextEntry(zipEntry);
				byte[] buffer = new byte[4096];
				int length = 0;
				while ((length = fis.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				try {
					out.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			String[] dirList = sourceFile.list();
			if (dirList.length <= 0) {
				ZipEntry zipEntry = new ZipEntry(relativePath + File.separator);
				try {
					out.putNextEntry(zipEntry);
					out.closeEntry();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				for (int i = 0; i < dirList.length; i++) {
					addToZip(filePath + relativePath + File.separator,
							dirList[i], out);
				}
			}
		}
	}
}
