/*
 * Sends HTTP POST requests to one configured server with Apache HttpClient, either uploading a
 * file as a multipart body or asking the server for data and optionally saving the response body
 * to a local file. Every request URL starts with the server URL and the tno, ver and model query
 * fields, followed by the extra pairs that setParameters stored in mUrlAppendPart. The server URL,
 * user, password, phone number, version and model must all be set before any request.
 * setParameters, or an overload taking a map, must run before the no-argument request methods,
 * since both query parts are read unchecked. downloadData and orderServer read a data count from
 * the gweb-datacnt response header and record the outcome in mDownResultCode, which callers read
 * afterwards through getDownResultCode.
 */
package jp.co.dradelor.gweb.common.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InternetAccess {
	private final String CLASS_TAG = "InternetAccess";
	
	/**
	 * Values for the mode query field, which callers put into their parameter maps; the shown
	 * methods never read them.
	 */
	public static final String ACCESS_MODE_UP_ERROR = "uerror";
	
	public static final String ACCESS_MODE_UP_PILEERROR = "upileerror";
	
	public static final String ACCESS_MODE_DOWN_PROGRAM = "dprogram";
	
	public static final String ACCESS_MODE_DOWN_KOBAN_LIST = "dkobanlist";
	
	public static final String ACCESS_MODE_DOWN_PGVERCHECK = "dpgvercheck";
	
	public static final String ACCESS_MODE_DOWN_AGMTA = "dagmta";
	
	public static final String ACCESS_MODE_DOWN_PHOTO_SYOZOKU = "dphotosyozoku";
	
	public static final String ACCESS_MODE_DOWN_PHOTO_PJLIST = "dphotopjlist";
	
	public static final String ACCESS_MODE_UP_CRYPT_DATA = "udatac";

	public static final String ACCESS_MODE_UP_DATA = "udata";

	public static final String ACCESS_MODE_DOWN_SEKOU_REPORT = "dskreport";
	
	public static final String ACCESS_MODE_UP_RENKEI_SIJI = "ophotorenkei";
	
	/**
	 * Query field names for callers' parameter maps; only tno, ver and model are added by the
	 * request methods themselves.
	 */
	public static final String QUERY_STRING_MODE = "mode";

	public static final String QUERY_STRING_TEL_NO = "tno";

	public static final String QUERY_STRING_VERSION = "ver";

	public static final String QUERY_STRING_MODEL = "model";
	
	public static final String QUERY_STRING_SYOZOKUID = "szk";

	public static final String QUERY_STRING_DECRYPTIOIN_KEY = "dkey";
	
	public static final String QUERY_STRING_PROJECT_NM = "pnm";
	
	public static final String QUERY_STRING_PROJECT_NO = "pno";
	
	public static final String QUERY_STRING_PROJECT_ADDRESS = "pad";

	public static final String QUERY_STRING_SYOZOKU_ID = "sid";

	public static final String QUERY_STRING_UNIQUE_ID_TO = "unt";
	
	public static final String QUERY_STRING_USERID_TO = "uidt";
	
	public static final String QUERY_STRING_DATESTRAT = "dtst";
	
	public static final String QUERY_STRING_DATEEND = "dted";
	
	public static final String QUERY_STRING_HASH = "hash";
	
	public static final String QUERY_STRING_DATE_START_VALUE = "date";
	
	public static final String QUERY_STRING_DATE_END_VALUE ="date";
	
	public static final String QUERY_STRING_PACKAGE_NAME ="pkg";
	
	public static final String QUERY_STRING_PACKAGE_VERSION ="pver";
		
	public static final String QUERY_STRING_ENTRYDATETIME = "edt";
			
	/**
	 * Multipart part names for callers; the upload here sends only the single file part named by
	 * ENTRY_PART_NAME_ZIPFILE.
	 */
	public static final String ENTRY_PART_NAME_KOBAN = "kno";

	public static final String ENTRY_PART_NAME_PHOTO_PROJECTNAME = "pprojname";
	
	public static final String ENTRY_PART_NAME_PHOTO_PROJECTNO = "pprojno";
	
	public static final String ENTRY_PART_NAME_PHOTO_PROJECTADDRESS = "pprojaddress";
	
	public static final String ENTRY_PART_NAME_PHOTO_USERID = "puser";
	
	public static final String ENTRY_PART_NAME_PHOTO_TANTONAME = "ptantoname";
	
	public static final String ENTRY_PART_NAME_PHOTO_UNIQUEID= "punique";
	
	private final String ENTRY_PART_NAME_ZIPFILE = "zfile";
		
	/**
	 * Rebuilt from mServerURL at the start of every request as the ?tno=...&ver=...&model=...
	 * prefix, so each call overwrites it.
	 */
	private StringBuilder mUrlCommonPart;
	
	/**
	 * Set only by setParameters and null until then, so a request made before any setParameters
	 * call throws while building its URL.
	 */
	private StringBuilder mUrlAppendPart;

	private String mServerURL;
	
	private String mServerUser;

	private String mServerPassword;

	/**
	 * Only its parent directory is used, as the place where the Internet work folder is made.
	 */
	private String mSendWorkPath;

	public final String INTERNET_WORK_FOLDER = "Internet";

	/**
	 * Directory path ending in a separator that downloaded files are written into; assigned only
	 * when mMakeWorkFolder is true.
	 */
	private String mWorkFolder;

	/**
	 * Outcome of the latest downloadData or orderServer call: -3 at the start, -1 on a non-200
	 * status or an exception, -2 when the gweb-datacnt header is absent, 0 once that header is
	 * found.
	 */
	private int mDownResultCode;

	/**
	 * 10 seconds to connect and 60 seconds of socket inactivity, applied to every request.
	 */
	private static final int CONNECT_TIMEOUT_MILISECONDS = 10000;

	private static final int SOCKET_TIMEOUT_MILISECONDS = 60000;
	
	/**
	 * When true, each download or order call derives and creates mWorkFolder before connecting.
	 */
	private boolean mMakeWorkFolder;
	
	public InternetAccess() {
		this(false);
	}

	public InternetAccess(boolean pMakeWorkFolder) {
		mMakeWorkFolder = pMakeWorkFolder;
	}

	/**
	 * Replaces any earlier pairs rather than adding to them. Each pair becomes &key=value with
	 * only the value URL-encoded, using the platform default charset, since the common part
	 * already opens the query with ?. HashMap order is unspecified, so pair order may vary between
	 * calls; an empty map leaves an empty suffix. Example: {szk=A B} yields &szk=A+B.
	 */
	public void setParameters(HashMap<String,String> pParaHashMap){
        mUrlAppendPart = new StringBuilder();
        Set<Map.Entry<String, String>> pairSet = pParaHashMap.entrySet();
        for (Map.Entry<String, String> pair : pairSet) {
            mUrlAppendPart.append("&").append(pair.getKey()).append("=");
            mUrlAppendPart.append(URLEncoder.encode(pair.getValue()));
        }
	}
	
	/**
	 * The stored pairs remain in place, so later no-argument calls reuse them.
	 */
	public String uploadFile(String pUploadFileName, HashMap<String,String> pParaHashMap) throws Exception{
		setParameters(pParaHashMap);
		return uploadFile(pUploadFileName);
	}
	/**
	 * Posts the file as one application/octet-stream part. Returns the response body, decoded with
	 * the platform default charset, on HTTP 200; any other status gives "ERROR:HttpStatus:" plus
	 * the code, e.g. "ERROR:HttpStatus:500". Connection and I/O exceptions propagate to the
	 * caller, and mDownResultCode is left unchanged.
	 */
	public String uploadFile(String pUploadFileName) throws Exception {
		DefaultHttpClient httpclient = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		int statusCode = -1;
		String retCode = "-1"; 
		
		try {
			mUrlCommonPart = new StringBuilder(mServerURL);
			mUrlCommonPart.append("?")
						.append(QUERY_STRING_TEL_NO).append("=")
						.append(URLEncoder.encode(mPhoneNumber));
			mUrlCommonPart.append("&")
						.append(QUERY_STRING_VERSION).append("=")
						.append(URLEncoder.encode(mAssemblyVersion));
			mUrlCommonPart.append("&")
						.append(QUERY_STRING_MODEL).append("=")
						.append(URLEncoder.encode(mModel));
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					CONNECT_TIMEOUT_MILISECONDS);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILISECONDS);
			httpclient = new DefaultHttpClient(params);

			// Credentials are registered only when both user and password are non-empty; both must
			// be non-null. AuthScope(null, -1) matches any host and port.
			if (0 < mServerUser.length() && 0 < mServerPassword.length()) {
				Credentials credentials = new UsernamePasswordCredentials(
						mServerUser, mServerPassword);
				AuthScope authscope = new AuthScope(null, -1);
				httpclient.getCredentialsProvider().setCredentials(authscope,
						credentials);
			}

			httppost = new HttpPost(mUrlCommonPart.toString() + mUrlAppendPart.toString());
			File attachment = new File(pUploadFileName);
			FileBody bin = new FileBody(attachment, "application/octet-stream");
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart(ENTRY_PART_NAME_ZIPFILE, bin);
			httppost.setEntity(reqEntity);
			response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
				retCode = ostream.toString();
			} else {
				retCode = "ERROR:HttpStatus:"+statusCode;
			}
		} finally{
			// Aborting in finally releases the connection on success, on an error status and on an
			// exception alike.
			if (httppost != null) {
				httppost.abort();
			}
		}
		return retCode;
	}

	public String orderServer(HashMap<String,String> pParaHashMap) throws Exception{
		setParameters(pParaHashMap);
		return orderServer();
	}
	public String downloadData(String pDownloadFileName, HashMap<String,String> pParaHashMap) throws Exception{
		setParameters(pParaHashMap);
		return downloadData(pDownloadFileName);
	}
	/**
	 * Returns null on every failure or empty case, leaving the reason in mDownResultCode. With a
	 * non-zero count and a null file name, it returns the count string itself. With a file name,
	 * it streams the body into mWorkFolder and returns the file's absolute path. An empty file
	 * name means the name is taken from the Content-Disposition header.
	 */
	public String downloadData(String pDownloadFileName) throws Exception {

		// Start value; every handled path below overwrites it before returning or throwing.
		mDownResultCode = -3;

		DefaultHttpClient httpclient = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		int statusCode = -1;
		String retFilePath = null;

		try {
			mUrlCommonPart = new StringBuilder(mServerURL);
			mUrlCommonPart.append("?").append(QUERY_STRING_TEL_NO).append("=");
			mUrlCommonPart.append(URLEncoder.encode(mPhoneNumber));
			mUrlCommonPart.append("&").append(QUERY_STRING_VERSION).append("=");
			mUrlCommonPart.append(URLEncoder.encode(mAssemblyVersion));
			mUrlCommonPart.append("&").append(QUERY_STRING_MODEL).append("=");
			mUrlCommonPart.append(URLEncoder.encode(mModel));

			if(mMakeWorkFolder){

				// Example: a send work path of /a/b/send.zip gives /a/b/Internet/. mkdir creates
				// only this last directory, so the parent must already exist.
				mWorkFolder =  (new File(mSendWorkPath)).getParent()+File.separator+INTERNET_WORK_FOLDER+File.separator;
				File workFolderObj = new File(mWorkFolder);
				if(!workFolderObj.exists()){
					workFolderObj.mkdir();
				}
			}

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					CONNECT_TIMEOUT_MILISECONDS);
			HttpConnectionParams.setSoTimeout(params,
					SOCKET_TIMEOUT_MILISECONDS);
			httpclient = new DefaultHttpClient(params);

			if ((0 < mServerUser.length()) && (0 < mServerPassword.length())) {
				Credentials credentials = new UsernamePasswordCredentials(
						mServerUser, mServerPassword);
				AuthScope authscope = new AuthScope(null, -1);
				httpclient.getCredentialsProvider().setCredentials(authscope,
						credentials);
			}

			httppost = new HttpPost(mUrlCommonPart.toString()
					+ mUrlAppendPart.toString());

			response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			// The early return still passes through finally, which aborts the request and logs the
			// -1 code.
			if (statusCode != HttpStatus.SC_OK) {
				mDownResultCode = -1;
				return null;
			}

			// The server reports the data count in this header
			Header headers[] = response
					.getHeaders("gweb-datacnt");

			if( headers.length > 0){

				String dataCntStr = headers[0].getValue();
				// A null value and "0" both mean no data: the code is 0 and the result null, so
				// callers must check the code to tell this apart from a failure.
				if(dataCntStr == null){
					mDownResultCode = 0;					
					return null;

				}else if( dataCntStr.equals("0")){

					mDownResultCode = 0;
					return null;

				}else{

					mDownResultCode = 0;
					// Kept as the result when no file name was passed, in which case the body is
					// never read.
					retFilePath = dataCntStr;

					if (pDownloadFileName != null) {
						String workFileName = pDownloadFileName;
						if( workFileName.length() == 0 ){

							// Take the file name from the Content-Disposition header
							headers = response.getHeaders("content-disposition");
							if (headers.length > 0) {
								workFileName = headers[0].getValue();
								// Example: attachment; filename="data.zip" keeps the text after
								// the first quote up to, but not including, the last character,
								// giving data.zip. getName then drops any directory part sent by
								// the server.
								workFileName = workFileName.substring(workFileName.indexOf("\"") + 1,  workFileName.length()-1);
								workFileName = new File(workFileName).getName();

							} else {
								workFileName = "";
							}
						}
						// The path is built by plain concatenation, so it depends on mWorkFolder
						// ending in a separator.
						File file = new File(mWorkFolder + workFileName);
						InputStream i_stream = response.getEntity().getContent();
						BufferedInputStream bis = new BufferedInputStream(
								i_stream, 10240);

						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file, false), 10240);
						byte[] buffer = new byte[10240];

						// Copies in 10 KB chunks until read returns -1. The inner finally closes
						// both streams even if a read or write fails, before the outer finally
						// aborts the request.
						try {
							while (true) {
								int readcnt = bis.read(buffer);
								if (-1 == readcnt) {
									break;
								}
								bos.write(buffer, 0, readcnt);
							}
							bos.flush();
						} finally {
							bos.close();
							bis.close();
						}
						retFilePath = file.getAbsolutePath();
					}
				}

			}else{
				mDownResultCode = -2;
				return null;

			}

		} catch (Exception e) {
			// Any exception, including a failed copy, sets -1 and is rethrown, so the caller gets
			// the exception rather than a null result.
			mDownResultCode = -1;
			throw e;
		} finally{
			if (httppost != null) {
				httppost.abort();
			}
			
			// Only the negative codes are logged; code 0 logs nothing. Because finally runs after
			// every early return, the log reflects the code that was set last.
			switch( mDownResultCode ){
			case -1:Log.e( CLASS_TAG,"ダウンロードエラーが発生しました。" ); break;
			case -2:Log.e( CLASS_TAG,"ダウンロードするデータが存在しません。" ); break;
			case -3:Log.e( CLASS_TAG,"ダウンロード時にHTTPエラーが発生しました。" ); break;
			}
		}
		return retFilePath;
	}

	/**
	 * Sends the same request and applies the same header rules as downloadData but never reads the
	 * body. It returns the gweb-datacnt value when that value is present and not "0", and
	 * otherwise null with the reason in mDownResultCode. When enabled, it still creates the work
	 * folder.
	 */
	public String orderServer() throws Exception {

		mDownResultCode = -3;

		DefaultHttpClient httpclient = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		int statusCode = -1;
		String retDataCnt = null;

		try {
			mUrlCommonPart = new StringBuilder(mServerURL);
			mUrlCommonPart.append("?").append(QUERY_STRING_TEL_NO).append("=");
			mUrlCommonPart.append(URLEncoder.encode(mPhoneNumber));
			mUrlCommonPart.append("&").append(QUERY_STRING_VERSION).append("=");
			mUrlCommonPart.append(URLEncoder.encode(mAssemblyVersion));
			mUrlCommonPart.append("&").append(QUERY_STRING_MODEL).append("=");
			mUrlCommonPart.append(URLEncoder.encode(mModel));

			if(mMakeWorkFolder){

				mWorkFolder =  (new File(mSendWorkPath)).getParent()+File.separator+INTERNET_WORK_FOLDER+File.separator;
				File workFolderObj = new File(mWorkFolder);
				if(!workFolderObj.exists()){
					workFolderObj.mkdir();
				}
			}

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					CONNECT_TIMEOUT_MILISECONDS);
			HttpConnectionParams.setSoTimeout(params,
					SOCKET_TIMEOUT_MILISECONDS);
			httpclient = new DefaultHttpClient(params);

			if ((0 < mServerUser.length()) && (0 < mServerPassword.length())) {
				Credentials credentials = new UsernamePasswordCredentials(
						mServerUser, mServerPassword);
				AuthScope authscope = new AuthScope(null, -1);
				httpclient.getCredentialsProvider().setCredentials(authscope,
						credentials);
			}

			httppost = new HttpPost(mUrlCommonPart.toString()
					+ mUrlAppendPart.toString());

			response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				
				mDownResultCode = -1;
				return null;
			}

			// The server reports the data count in this header
			Header headers[] = response
					.getHeaders("gweb-datacnt");

			if( headers.length > 0){

				String dataCntStr = headers[0].getValue();
				if(dataCntStr == null){
					mDownResultCode = 0;
					return null;

				}else if( dataCntStr.equals("0")){

					mDownResultCode = 0;
					return null;

				}else{
					mDownResultCode = 0;
					retDataCnt = dataCntStr;
				}

			}else{
				mDownResultCode = -2;
				return null;

			}

		} catch (Exception e) {
			mDownResultCode = -1;
			throw e;
		} finally{
			if (httppost != null) {
				httppost.abort();
			}
			
			switch( mDownResultCode ){
			case -1:Log.e( CLASS_TAG,"ダウンロードエラーが発生しました。" ); break;
			case -2:Log.e( CLASS_TAG,"ダウンロードするデータが存在しません。" ); break;
			case -3:Log.e( CLASS_TAG,"ダウンロード時にHTTPエラーが発生しました。" ); break;
			}
		}
		return retDataCnt;
	}
	
	/**
	 * Set only by downloadData and orderServer, and 0 before either has run; uploadFile does not
	 * change it.
	 */
	public int getDownResultCode(){
		return mDownResultCode;
	}
	
	/**
	 * Null until a download or order call runs with mMakeWorkFolder true.
	 */
	public String getWorkFolder() {
		return mWorkFolder;
	}

	public String getServerURL() {
		return mServerURL;
	}

	public void setServerURL(String serverURL) {
		mServerURL = serverURL;
	}

	public String getServerUser() {
		return mServerUser;
	}

	public void setServerUser(String serverUser) {
		mServerUser = serverUser;
	}

	public String getServerPassword() {
		return mServerPassword;
	}

	public void setServerPassword(String serverPassword) {
		mServerPassword = serverPassword;
	}

	public String getSendWorkPath() {
		return mSendWorkPath;
	}

	public void setSendWorkPath(String sendWorkPath) {
		mSendWorkPath = sendWorkPath;
	}

	public String getAssemblyVersion() {
		return mAssemblyVersion;
	}

	public void setAssemblyVersion(String assemblyVersion) {
		mAssemblyVersion = assemblyVersion;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}
	
	public String getModel() {
		return mModel;
	}
	public void setModel(String model) {
		mModel = model;
	}	
	/**
	 * Sent with every request as ver, tno and model respectively; each must be set before the
	 * first request.
	 */
	private String mAssemblyVersion;
	
	private String mPhoneNumber;
	
	private String mModel;	
}
