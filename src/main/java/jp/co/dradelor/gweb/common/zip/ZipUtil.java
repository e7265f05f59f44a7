package jp.co.dradelor.gweb.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		File zipFile = new File(pZipPath);
		File[] files = new File(pDirPath).listFiles();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && !file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
						addFile(zos, file, file.getName());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイルを1つ圧縮する
	 */
	public static void ZipFile(String pFilePath, String pZipPath) {
		File file = new File(pFilePath);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(pZipPath))) {
			addFile(zos, file, file.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダをサブフォルダごと圧縮する
	 */
	public static void ZipFolder(String pDirPath, String pZipPath) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(pZipPath))) {
			addFolder(zos, new File(pDirPath), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void addFolder(ZipOutputStream pZos, File pDir, String pPrefix) throws IOException {
		File[] files = pDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				pZos.putNextEntry(new ZipEntry(pPrefix + file.getName() + "/"));
				pZos.closeEntry();
				addFolder(pZos, file, pPrefix + file.getName() + "/");
			} else {
				addFile(pZos, file, pPrefix + file.getName());
			}
		}
	}

	private static void addFile(ZipOutputStream pZos, File pFile, String pEntryName) throws IOException {
		pZos.putNextEntry(new ZipEntry(pEntryName));
		try (InputStream in = new FileInputStream(pFile)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				pZos.write(buf, 0, len);
			}
		}
		pZos.closeEntry();
	}
}
