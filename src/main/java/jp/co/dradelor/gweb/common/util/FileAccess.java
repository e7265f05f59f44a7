/*
 * Static helpers for local file handling: sorted listings of the directories or files under a
 * path, byte copying between files, recursive directory copy, move and delete, renaming into a
 * directory, batch copy-then-delete, and a check that external storage is mounted writable.
 * Directory copy builds on copyFile. Each copy-based move deletes its source only after its copy
 * step finishes without failure. Sorting compares full path strings, so the order is lexicographic
 * by path.
 */
package jp.co.dradelor.gweb.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileAccess {

	/**
	 * Any value other than SORT_ASC sorts descending, because the sort methods test only for
	 * SORT_ASC.
	 */
	public static int SORT_ASC		= 0;
	public static int SORT_DESC		= 1;

	public static File[] GetDirList(String pStrPath, int pSort){
		File file = new File(pStrPath);
		// Only subdirectories pass the filter; plain files are left out.
		File[] files = file.listFiles(getDirFileFilter());

		if( pSort == SORT_ASC ){
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2) {
					return o1.getPath().compareTo(o2.getPath());
				}
			});
		}
		else {
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2) {
					return o2.getPath().compareTo(o1.getPath());
				}
			});
		}

		return files;
	}

	public static File[] GetFileList(String pStrPath, FileFilter pFilefilter, int pSort){
		File file = new File(pStrPath);
		// The caller's filter decides which entries appear; sorting uses the same path order as
		// GetDirList.
		File[] files = file.listFiles(pFilefilter);

		if( pSort == SORT_ASC ){
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2) {
					return o1.getPath().compareTo(o2.getPath());
				}
			});
		}
		else {
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2) {
					return o2.getPath().compareTo(o1.getPath());
				}
			});
		}

		return files;
	}

	private static FileFilter getDirFileFilter(){
		return new FileFilter(){
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
	}

	public static void copyFile( String pSrcFile, String pDestFile ) throws Exception
	{
		copyFile( new File(pSrcFile), new File(pDestFile) );
	}

	public static void moveFile( String pSrcFile, String pDestFile ) throws Exception
	{
		copyFile( new File(pSrcFile), new File(pDestFile) );
		deleteFile( new File(pSrcFile) );
	}

	/**
	 * Creates the destination's parent directories if needed, then streams 1 KB chunks until read
	 * returns no more bytes. Both streams are closed in finally even if a write throws, and
	 * existing destination contents are overwritten.
	 */
	public static void copyFile( File pSrcFile, File pDestFile ) throws Exception
	{
		FileInputStream fis = new FileInputStream(pSrcFile);
		OutputStream os = null;

		try {
			if( !pDestFile.getParentFile().exists() )
			{
				pDestFile.getParentFile().mkdirs();
			}

			os = new FileOutputStream(pDestFile);

			byte[] buffer = new byte[1024];
			// Reading once before the loop and looping while the count is positive means an empty
			// source produces an empty destination file.
			int length = fis.read(buffer);

			//コピー
			while (length > 0) {
			    os.write(buffer, 0, length);
			    length = fis.read(buffer);
			}

			os.flush();
		}
		finally {
			if( os != null )
			{
				os.close();
			}
			if( fis != null )
			{
				fis.close();
			}
		}
    }

	public static String getSuffix(String fileName) {
		String s = null;
		if (fileName == null) {
			return s;
		}
		// Splits at the last dot, so "a.tar.gz" gives "gz" here and "a.tar" in getFileNameWithoutSuffix.
		// With no dot both return null.
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			s = fileName.substring(point + 1);
		}
		return s;
	}
    public static String getFileNameWithoutSuffix(String fileName) {
        String s = null;
        if (fileName == null) {
            return s;
        }
        int point = fileName.lastIndexOf(".");
        if (point != -1) {
            s = fileName.substring(0, point);
        }
        return s;
    }

	/**
	 * Works depth-first, removing children before the directory itself because a non-empty
	 * directory cannot be deleted. The first failing child stops the walk and returns false,
	 * leaving the remaining entries in place.
	 */
	public static boolean deleteFile( File pFile )
	{
		if( pFile.isDirectory() )
		{
			String[] children = pFile.list();

			for( int i = 0; i < children.length; i++ )
			{
				boolean success = deleteFile( new File(pFile, children[i]) );
				if( !success )
				{
					return false;
				}
			}
		}

		return pFile.delete();
	}

	/**
	 * Returns true only if every nested copy succeeded. Any exception from copyFile, such as an
	 * unreadable file, is printed and ends the copy, and files already in the target are
	 * overwritten.
	 */
	public static boolean copyDirectory( String pSourcePath, String pTargetPath )
	{
		boolean success = false;
        try
        {
            File source = new File( pSourcePath );
            File target = new File( pTargetPath );

            // コピー元のディレクトリからファイルのリストを取得してループ
            File[] file = source.listFiles();
            for( int i = 0; i < file.length; ++i )
            {
                // ファイルをコピー
                if( file[i].isFile() )
                {
                    // The destination path mirrors the source entry's name under the target root.
                    copyFile( source.getAbsolutePath() + File.separator + file[i].getName(), target.getAbsolutePath() + File.separator + file[i].getName() );
                }
                // ディレクトリがあったら再帰
                if( file[i].isDirectory() )
                {
                    // ディレクトリの作成 (作成先には同じディレクトリ名で作成)
                    File destDir = new File( target.getAbsolutePath() + File.separator + file[i].getName() );

                    // 既にディレクトリがある場合は作成しない (上書きコピー)
                    if( !destDir.exists() )
                    {
                        destDir.mkdir();
                    }

                    // コピー先もディレクトリを付加する
                    success = copyDirectory( source.getAbsolutePath() + File.separator + file[i].getName(), target.getAbsolutePath() + File.separator + file[i].getName()  );
                    if( !success )
                    {
                    	return false;
                    }
                }
            }
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return success;
    }

	/**
	 * The source is deleted only when the copy succeeds.
	 */
	public static void moveDirectory( String pSourcePath, String pTargetPath )
	{
		//指定のフォルダをコピーし、成功したらコピー元のフォルダ、およびフォルダ配下のファイルを消す
		if( copyDirectory( pSourcePath, pTargetPath ) )
		{
			deleteFile( new File(pSourcePath) );
		}
	}

	/**
	 * Moves by renaming into the directory pDestFile while keeping the file's own name, so
	 * "/a/x.txt" with "/b" becomes "/b/x.txt". With pDestDelete set, any existing file of that
	 * name is removed first. The result is renameTo's success flag.
	 */
	public static boolean moveFile( String pOrgFilePath, String pDestFile, boolean pDestDelete )
	{
		File file = new File( pOrgFilePath );
        File dir = new File( pDestFile );

        //既に存在するファイルならば削除する
        if( pDestDelete == true )
        {
        	File delFile = new File( pDestFile, file.getName() );
        	if( delFile.exists() )
        	{
        		delFile.delete();
        	}
        }

        return file.renameTo( new File( dir, file.getName() ) );
	}
	/**
	 * Copies each listed file into the directory pDestFile under its own name. The first failure
	 * returns false before any source is deleted, and sources are removed only after every copy
	 * has finished. Copies made before a failure stay in the destination.
	 */
	public static boolean copyAndDeleteFile(ArrayList<String> pFiles, String pDestFile) {
		File dir = new File( pDestFile );
		// 指定ファイルをコピー
		InputStream input = null;
		OutputStream output = null;

		for( String file : pFiles ) {
		    String fileName = new File( file ).getName();
		    String destFileName = new File( dir, fileName ).getAbsolutePath();

		    try {
		        input = new FileInputStream( file );
		        output = new FileOutputStream( destFileName );
		        byte[] buffer = new byte[1024];
		        int size;
		        while (-1 != (size = input.read(buffer))) {
		            output.write(buffer, 0, size);
		        }
		    } catch (Exception ex) {
		        ex.printStackTrace();
		        return false;
		    } finally {
		        if (input != null) {
		            try {
		                input.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		        if (output != null) {
		            try {
		                output.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		}

		// コピーできたらコピー元ファイルを削除する
		for( String file : pFiles ) {
		    File delFile = new File(file);
		    if (delFile.exists()) {
		        delFile.delete();
		    }
		}
		return true;
	}

	/**
	 * Also creates any missing parent directories; failure is not reported.
	 */
	public static void createDirectory( String pDirectoryPath )
	{
		File file = new File( pDirectoryPath );
		file.mkdirs();
	}

	/**
	 * With pDirectoryDelete false, a directory is passed straight to delete, which fails for a
	 * non-empty one. With true, its contents are deleted depth-first, as in deleteFile(File).
	 */
	public static boolean deleteFile( File pPath, boolean pDirectoryDelete )
	{
		if( pPath.isDirectory() )
		{
			if( pDirectoryDelete )
			{
				String[] subdir = pPath.list();

				for( int i = 0; i < subdir.length; i++ )
				{
					boolean success = deleteFile(new File(pPath, subdir[i]), pDirectoryDelete);
					if( !success )
					{
						return false;
					}
				}
			}
		}

		return pPath.delete();
	}

	/**
	 * Only the fully mounted state counts as usable. Read-only, shared, removed, checking,
	 * unmountable and every other state, including unlisted ones, return false.
	 */
	public static boolean checkStorageCard(){

        String status = Environment.getExternalStorageState();

		boolean sdMount = false;
        if( status.equalsIgnoreCase( Environment.MEDIA_MOUNTED ) )
        {
        	sdMount = true;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_MOUNTED_READ_ONLY ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_REMOVED ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_SHARED ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_BAD_REMOVAL ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_CHECKING ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( "nofs" ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_UNMOUNTABLE ) )
        {
        	sdMount = false;
        }
        else if( status.equalsIgnoreCase( Environment.MEDIA_UNMOUNTED ) )
        {
        	sdMount = false;
        }

        return sdMount;
	}

	public static File[] GetFileList(String pStrPath, int pSort){
		File file = new File(pStrPath);
		// Only regular files pass the filter, so subdirectories are left out; the order is
		// ascending by path for SORT_ASC and descending otherwise.
		File[] files = file.listFiles(getFileFilter());

		if( pSort == SORT_ASC ){
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2) {
					return o1.getPath().compareTo(o2.getPath());
				}
			});
		}
		else{
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2) {
					return o2.getPath().compareTo(o1.getPath());
				}
			});
		}

		return files;
	}

	private static FileFilter getFileFilter(){
		return new FileFilter(){
			@Override
			public boolean accept(File file) {
				return file.isFile();
			}
		};
	}
}
