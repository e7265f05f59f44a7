/*
 * Writes ZIP archives through one recursive routine. The three public entry points only choose the
 * starting files and whether folders are followed. zip then opens the output stream, add walks the
 * files, and a finally block closes the stream. I/O errors are printed and not thrown, so callers
 * get no signal that writing failed.
 */
package jp.co.dradelor.gweb.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP圧縮処理
 */
public class ZipUtil {

	/**
	 * フォルダ直下のファイルのみ圧縮する（作成中のZIP自身は除く）
	 */
	public static void ZipFilesOnly(String pDirPath, String pZipPath, String pId, String pName) {
		// listFiles returns null for a path that is not a folder; add then writes nothing, which
		// leaves an empty archive.
		zip(new File(pDirPath).listFiles(), pZipPath, false);
	}

	/**
	 * ファイルを1つ圧縮する
	 */
	public static void ZipFile(String pFilePath, String pZipPath) {
		zip(new File[] { new File(pFilePath) }, pZipPath, false);
	}

	/**
	 * フォルダをサブフォルダごと圧縮する
	 */
	public static void ZipFolder(String pDirPath, String pZipPath) {
		zip(new File(pDirPath).listFiles(), pZipPath, true);
	}

	private static void zip(File[] pFiles, String pZipPath, boolean pSubFolders) {
		File zipFile = new File(pZipPath);
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			add(zos, pFiles, "", pSubFolders, zipFile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zos != null) {
					zos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 各エントリにはファイルの更新日時を付ける
	 */
	private static void add(ZipOutputStream pZos, File[] pFiles, String pPrefix, boolean pSubFolders, File pZipFile) throws IOException {
		if (pFiles == null) {
			return;
		}
		for (File file : pFiles) {
			boolean folder = file.isDirectory();
			// Skipping the archive itself matters when it is written inside the folder being
			// zipped, as ZipFilesOnly allows. Folders are dropped unless recursion is on.
			if (file.getAbsoluteFile().equals(pZipFile.getAbsoluteFile()) || (folder && !pSubFolders)) {
				continue;
			}
			// A trailing slash marks a folder entry, and the folder's name becomes the prefix of
			// its children, so file b.txt in folder a is stored as a/b.txt.
			String name = pPrefix + file.getName() + (folder ? "/" : "");
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(file.lastModified());
			pZos.putNextEntry(entry);
			if (folder) {
				pZos.closeEntry();
				add(pZos, file.listFiles(), name, true, pZipFile);
				continue;
			}
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					pZos.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			pZos.closeEntry();
		}
	}
}
