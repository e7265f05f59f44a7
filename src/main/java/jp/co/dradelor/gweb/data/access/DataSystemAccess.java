/*
 * Builds the app's DataSystem settings object for one run type and saves it back, keeping each run
 * type's files in its own folder under the external storage root. GetDataSystem picks a base
 * folder (a demo folder when a matching mode file exists at the storage root), creates the working
 * subfolders, decrypts and parses the encrypted GWEB.Setting file, fills in defaults and loads the
 * Bluetooth device lists. UpdateSystemData repeats the same folder choice, writes the object as
 * XML and encrypts it in place of the settings file. readSettingFile and createDeviceHistoryFile
 * read and write the comma-separated device files, and loadSystemSettings wraps GetDataSystem and
 * adds phone and version details.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.ExternalStorage;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * GetDataSystem and UpdateSystemData each work out the base folder afresh from Build.MODEL, the
 * run type and the mode files, so both must keep the same selection rules or settings would be
 * saved to a folder the next load does not read.
 */
public class DataSystemAccess {

	/**
	 * Subfolder names below the base folder; each path built from them ends in File.separator so
	 * that file names can be appended directly.
	 */
	private static final String DATA_PATH = "Data";
	/**
	 * Default names of the device list and device history files, looked up in the Settings
	 * subfolder and used only when the loaded settings leave them blank.
	 */
	private static final String DEFAULT_BLUETOOTHDEVICEFILE = "AGMTA.LIST";
	private static final String DEFAULT_BLUETOOTHDEVICEHISTFILE = "AGMTA.HIST";
	/**
	 * Default Bluetooth device name for each run type, applied only when the saved settings have
	 * none.
	 */
	private static final String DEFAULT_BLUETOOTHDEVICENAME_AGM = "AGM-TA";
	private static final String DEFAULT_BLUETOOTHDEVICENAME_BORING = "GWEB-BR";
	private static final String DEFAULT_BLUETOOTHDEVICENAME_NITI = "HITS-NITI";
	private static final String DEFAULT_BLUETOOTHDEVICENAME_YBM = "GWEB-YBM";
	/**
	 * GetDataSystem writes these over any saved server values on each load, using the demo set
	 * when a mode file exists; mode-file lines can then override the demo set.
	 */
	private static final String DEFAULT_DEMO_SERVERPASSWORD = "YOUR_DEMO_SERVER_PASSWORD";
	private static final String DEFAULT_DEMO_SERVERURL = "http://demo.example/tap20/android.aspx";
	private static final String DEFAULT_DEMO_SERVERUSER = "YOUR_DEMO_SERVER_USER";
	private static final String DEFAULT_ERRORFILE = "Error.sts";
	private static final String DEFAULT_ERRORPILEFILE = "ErrorPile.sts";
	private static final int DEFAULT_HASHTYPE = 0;
	private static final String DEFAULT_MAP_ACTIVITY = "MapActivity";
	private static final String DEFAULT_MAP_PACKGE = "jp.co.dradelor.gweb.gmap";
	private static final String DEFAULT_RENKEI_KOBANLIST = "KOBANLIST.DAT";
	private static final String DEFAULT_RENKEI_PROJECTLIST = "PHOTOPJ.LIST";
	private static final String DEFAULT_RENKEI_SYOZOKULIST = "SYOZOKU.LIST";
	private static final String DEFAULT_SENDEDFILE = "Sended";
	private static final String DEFAULT_SERVERPASSWORD = "YOUR_SERVER_PASSWORD";
	private static final String DEFAULT_SERVERURL = "http://server.example/anrv/android.aspx";
	private static final String DEFAULT_SERVERUSER = "YOUR_SERVER_USER";
	/**
	 * A loaded trash date or maximum of 0 is replaced by 30 or 100, and a blank trash flag by "1".
	 */
	private static final int DEFAULT_TRASH_DATE = 30;
	private static final String DEFAULT_TRASH_FLG = "1";
	private static final int DEFAULT_TRASH_MAX = 100;
	private static final String ERROR_PATH = "Error";
	private static final String LICENSE_FILE = "GWLicense.id";
	/**
	 * Mode files at the storage root: the one matching the run type, or the photo one when a photo
	 * data path is given, turns on demo mode, and its lines give the demo folder, URL, user and
	 * password.
	 */
	private static final String MODE_FILE_AGM = "GWebModeA";
	private static final String MODE_FILE_BORING = "GWebModeAB";
	private static final String MODE_FILE_NITI = "GWebModeAN";
	private static final String MODE_FILE_PHOTO = "GWebModeP";
	private static final String MODE_FILE_YBM = "GWebModeAY";
	private static final String RENKEI_PATH = "Renkei";
	/**
	 * Each base run type and its _RETRY variant share the same folder, mode file and default
	 * device name.
	 */
	public static final String RUNTYPE_AGM = "AGM";
	public static final String RUNTYPE_AGM_RETRY = "AGM_RETRY";
	public static final String RUNTYPE_BORING = "BORING";
	public static final String RUNTYPE_BORING_RETRY = "BORING_RETRY";
	public static final String RUNTYPE_NITI = "NITI";
	public static final String RUNTYPE_NITI_RETRY = "NITI_RETRY";
	public static final String RUNTYPE_YBM = "YBM";
	public static final String RUNTYPE_YBM_RETRY = "YBM_RETRY";
	private static final String SEND_PATH = "Send";
	private static final String SETTING_FILE = "GWEB.Setting";
	private static final String SETTING_PATH = "Settings";
	private static final String TRASH_PATH = "Trash";
	private static final String WORK_PATH = "Work";
	/**
	 * Base folders relative to the storage root, one normal and one demo folder for each run type.
	 */
	private static final String DEFAULT_BASEPATH_AGM = "GWEB" + File.separator + "AGM";
	private static final String DEFAULT_BASEPATH_NITI = "GWEB" + File.separator + "NITI";
	private static final String DEFAULT_BASEPATH_YBM = "GWEB" + File.separator + "YBM";
	/**
	 * Former YBM folder locations, renamed to the current ones the first time the current folder
	 * is missing.
	 */
	private static final String DEFAULT_BASEPATH_YBM_OLD = "GWEB" + File.separator + "AGM_YBM";
	private static final String DEFAULT_BASEPATH_BORING = "GWEB" + File.separator + "BORING";
	private static final String DEFAULT_BASEPATH_AGM_DEMO = "GWEB" + File.separator + "AGM_DEMO";
	private static final String DEFAULT_BASEPATH_NITI_DEMO = "GWEB" + File.separator + "NITI_DEMO";
	private static final String DEFAULT_BASEPATH_YBM_DEMO = "GWEB" + File.separator + "YBM_DEMO";
	private static final String DEFAULT_BASEPATH_YBM_DEMO_OLD = "GWEB" + File.separator + "AGM_YBM_DEMO";
	private static final String DEFAULT_BASEPATH_BORING_DEMO = "GWEB" + File.separator + "BORING_DEMO";

	/**
	 * Returns a DataSystem with every path and default filled in for pRunType, creating the
	 * folders it needs and writing a new settings file when none exists. pPhoto_DataPath must be
	 * non-null, and pRunType must be one of the eight RUNTYPE values unless pPhoto_DataPath is
	 * non-empty, since otherwise no mode file is chosen. Any failure is rethrown as
	 * RuntimeException.
	 */
	public static DataSystem GetDataSystem(String pRunType, String pPhoto_DataPath) {

		StringBuffer basepath = new StringBuffer();
		// Path of the decrypted temporary copy; it is set only once decryption starts, and the
		// outer finally deletes it whether parsing worked or not.
		String orgFile = null;
		
		try {
		
			String demopath = null;
			String demourl = null;
			String demoserveruser = null;
			String demoserverpassword = null;
			boolean demo_flg = false;
			
			String model = Build.MODEL;
			
			String sdcardpath = ExternalStorage.getExternalStorageDirectory(model);

			File file = null;
			
			// A non-empty photo data path selects the photo mode file whatever the run type; the
			// base folder below is still chosen by run type.
			if (!pPhoto_DataPath.equals("")) {
				file = new File(sdcardpath + MODE_FILE_PHOTO);
			}
			else {
				
				if (pRunType.equals(RUNTYPE_AGM) || pRunType.equals(RUNTYPE_AGM_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_AGM);
				}
				else if (pRunType.equals(RUNTYPE_NITI) || pRunType.equals(RUNTYPE_NITI_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_NITI);
				}
				else if (pRunType.equals(RUNTYPE_YBM) || pRunType.equals(RUNTYPE_YBM_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_YBM);
				}
				else if (pRunType.equals(RUNTYPE_BORING) || pRunType.equals(RUNTYPE_BORING_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_BORING);
				}
			}
			
			// Demo mode depends only on whether the mode file exists. Its lines are read in
			// Shift_JIS and the first four are taken in order (folder, URL, user, password); any
			// further lines are ignored, so a one-line file sets only the demo folder.
			if (file.exists()) {
				demo_flg = true;
			
				FileInputStream fis = new FileInputStream(file);
				BufferedReader buff = new BufferedReader(new InputStreamReader(fis,"shift-jis"));
				String strline;
				int i = 0;
				
				while ((strline = buff.readLine()) != null) {
					switch (i){
					case 0:  demopath = strline; break;
					case 1:  demourl = strline; break;
					case 2:  demoserveruser = strline; break;
					case 3:  demoserverpassword = strline; break;
					}
				    i++;
				}
				buff.close();
				fis.close();
			}

			// Base folder = storage root + folder for the run type. In demo mode a non-empty first
			// mode-file line replaces the demo default, e.g. a first line DEMO1 gives root + DEMO1
			// + separator.
			basepath.setLength(0);
			basepath.append(sdcardpath);
			
			if (pRunType.equals(RUNTYPE_AGM) || pRunType.equals(RUNTYPE_AGM_RETRY)) {
				if (!demo_flg) {
					basepath.append(DEFAULT_BASEPATH_AGM + File.separator);
				}
				else {
					if (demopath != null && !demopath.equals("")) {
						basepath.append(demopath + File.separator);
					}
					else {
						basepath.append(DEFAULT_BASEPATH_AGM_DEMO + File.separator);
					}
				}
			}
			else if (pRunType.equals(RUNTYPE_NITI) || pRunType.equals(RUNTYPE_NITI_RETRY)) {
				if (!demo_flg) {
					basepath.append(DEFAULT_BASEPATH_NITI + File.separator);
				}
				else {
					if (demopath != null && !demopath.equals("")) {
						basepath.append(demopath + File.separator);
					}
					else {
						basepath.append(DEFAULT_BASEPATH_NITI_DEMO + File.separator);
					}
				}
			}
			else if (pRunType.equals(RUNTYPE_YBM) || pRunType.equals(RUNTYPE_YBM_RETRY)) {
				if (!demo_flg) {
					basepath.append(DEFAULT_BASEPATH_YBM + File.separator);
				}
				else {
					if (demopath != null && !demopath.equals("")) {
						basepath.append(demopath + File.separator);
					}
					else {
						basepath.append(DEFAULT_BASEPATH_YBM_DEMO + File.separator);
					}
				}
			}
			else if (pRunType.equals(RUNTYPE_BORING) || pRunType.equals(RUNTYPE_BORING_RETRY)) {
				if (!demo_flg) {
					basepath.append(DEFAULT_BASEPATH_BORING + File.separator);
				}
				else {
					if (demopath != null && !demopath.equals("")) {
						basepath.append(demopath + File.separator);
					}
					else {
						basepath.append(DEFAULT_BASEPATH_BORING_DEMO + File.separator);
					}
				}
			}
			
			// Only YBM run types have a former folder to migrate; other run types, and YBM runs
			// with no former folder, get a new empty tree from mkdirs.
			File file_check = new File(basepath.toString());
			if (!file_check.exists()) {
				if (pRunType.equals(RUNTYPE_YBM) || pRunType.equals(RUNTYPE_YBM_RETRY)) {
				
					// Move data left in the former YBM folder instead of creating a new one
					StringBuffer basepath_old = new StringBuffer();
	
					basepath_old.setLength(0);
					basepath_old.append(sdcardpath);
					if (!demo_flg) {
						basepath_old.append(DEFAULT_BASEPATH_YBM_OLD + File.separator);
					}
					else {
						basepath_old.append(DEFAULT_BASEPATH_YBM_DEMO_OLD + File.separator);
					}
					
					File file_check_old = new File(basepath_old.toString());
					if (file_check_old.exists()) {
						file_check_old.renameTo(file_check);
					}
					else {
						file_check.mkdirs();
					}
							
				}
				else {
					file_check.mkdirs();
				}
			}

			// The settings file is stored encrypted; it is decrypted to a .orgr copy beside it and
			// parsed with DataSystemHandler, and the first parsed entry becomes the result.
			String crpFile = basepath.toString() + SETTING_FILE;
			File file1 = new File(crpFile);
			
			ArrayList<DataBtMachineManage> btMachineManage = new ArrayList<DataBtMachineManage>();
			ArrayList<DataBtMachineManage> btMachineManageHistory = new ArrayList<DataBtMachineManage>();
			
			DataSystem dataSystem;
			if (file1.exists()) {
				InputStream ios = null;
				try {
					
					orgFile = basepath.toString() + SETTING_FILE + ".orgr";
					ComCrypt crypt = new ComCrypt("GWEB");

					crypt.setShareKey("YOUR_SHARED_KEY");
					
					crypt.DecryptFile(crpFile, orgFile);
					
					ios = new FileInputStream(orgFile);
					SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
					DataSystemHandler handler = new DataSystemHandler();
					
					parser.parse(ios, handler);

					dataSystem = handler.getMessages().get(0);
				}
				catch (final Exception e) {
					
					// Any decrypt or parse failure, including an empty result list, deletes the
					// unreadable settings file and starts from blank defaults; because the file is
					// then gone, the check before returning writes a fresh one.
					file1.delete();
					
					dataSystem = new DataSystem();
					dataSystem.setPhoneNumber("");
					dataSystem.setAssemblyVersion("");
				}
				finally {
					// Closes the parse stream before the outer finally deletes the .orgr file it
					// was reading.
					if (ios != null) {
						ios.close();
					}
				}
			}
			else {
				dataSystem = new DataSystem();
				dataSystem.setPhoneNumber("");
				dataSystem.setAssemblyVersion("");
			}
			
			// From here the loaded or blank object is overlaid: run type, model, license path and
			// demo flag always come from this call, never from the file.
			dataSystem.setRunType(pRunType);
			
			dataSystem.setModel(model);
			dataSystem.setLicenseFile(basepath.toString() + LICENSE_FILE);
			dataSystem.setDemoModeFlg(demo_flg);
			
			if (dataSystem.getHashType() == 0) {
				dataSystem.setHashType(DEFAULT_HASHTYPE);
			}
			
			// Sent and error file names are always reset to their constants, while the device list
			// file names keep a saved non-blank value.
			dataSystem.setSendedFile(DEFAULT_SENDEDFILE);
			dataSystem.setErrorFile(DEFAULT_ERRORFILE);
			dataSystem.setErrorPileFile(DEFAULT_ERRORPILEFILE);
			
			if (dataSystem.getBLUETOOTHDEVICEFILE() == null || dataSystem.getBLUETOOTHDEVICEFILE().equals("")) {
				dataSystem.setBLUETOOTHDEVICEFILE(DEFAULT_BLUETOOTHDEVICEFILE);
			}
			
			if (dataSystem.getBLUETOOTHDEVICEHISTFILE() == null || dataSystem.getBLUETOOTHDEVICEHISTFILE().equals("")) {
				dataSystem.setBLUETOOTHDEVICEHISTFILE(DEFAULT_BLUETOOTHDEVICEHISTFILE);
			}

			// The default name depends on the run type; with a run type outside the RUNTYPE values
			// (possible only with a photo path) a blank name stays blank.
			if (dataSystem.getBluetoothDeviceName() == null || dataSystem.getBluetoothDeviceName().equals("")) {
				if (pRunType.equals(RUNTYPE_AGM) || pRunType.equals(RUNTYPE_AGM_RETRY)) {
					dataSystem.setBluetoothDeviceName(DEFAULT_BLUETOOTHDEVICENAME_AGM);
				}
				else if (pRunType.equals(RUNTYPE_NITI) || pRunType.equals(RUNTYPE_NITI_RETRY)) {
					dataSystem.setBluetoothDeviceName(DEFAULT_BLUETOOTHDEVICENAME_NITI);
				}
				else if (pRunType.equals(RUNTYPE_YBM) || pRunType.equals(RUNTYPE_YBM_RETRY)) {
					dataSystem.setBluetoothDeviceName(DEFAULT_BLUETOOTHDEVICENAME_YBM);
				}
				else if (pRunType.equals(RUNTYPE_BORING) || pRunType.equals(RUNTYPE_BORING_RETRY)) {
					dataSystem.setBluetoothDeviceName(DEFAULT_BLUETOOTHDEVICENAME_BORING);
				}
			}
			
			// Address, PIN and last-download values are only normalised so that null becomes an
			// empty string; an existing value is left as is.
			if (dataSystem.getBluetoothDeviceAddress() == null || dataSystem.getBluetoothDeviceAddress().equals("")) {
				dataSystem.setBluetoothDeviceAddress("");
			}
			
			if (dataSystem.getBluetoothDevicePin() == null || dataSystem.getBluetoothDevicePin().equals("")) {
				dataSystem.setBluetoothDevicePin("");
			}
			
			// Server user, password and URL are always replaced by the normal or demo constants,
			// so saved values never survive a load; the mode-file lines applied further down are
			// the only override.
			if (!demo_flg) {
				dataSystem.setServerUser(DEFAULT_SERVERUSER);
			}
			else {
				dataSystem.setServerUser(DEFAULT_DEMO_SERVERUSER);
			}
			
			if (!demo_flg) {
				dataSystem.setServerPassword(DEFAULT_SERVERPASSWORD);
			}
			else {
				dataSystem.setServerPassword(DEFAULT_DEMO_SERVERPASSWORD);
			}
			
			if (!demo_flg) {
				dataSystem.setServerURL(DEFAULT_SERVERURL);
			}
			else {
				dataSystem.setServerURL(DEFAULT_DEMO_SERVERURL);
			}
			

			if (dataSystem.getLAST_DATADOWNLOAD() == null || dataSystem.getLAST_DATADOWNLOAD().equals("")) {
				dataSystem.setLAST_DATADOWNLOAD("");
			}
			
			//ゴミ箱
			if (dataSystem.getTRASH_FLG() == null || dataSystem.getTRASH_FLG().equals("")) {
				dataSystem.setTRASH_FLG(DEFAULT_TRASH_FLG);
			}
			
			// A stored 0 cannot be told apart from unset, so a trash date of 0 becomes 30 and a
			// maximum of 0 becomes 100.
			if (dataSystem.getTRASH_DATE() == 0) {
				dataSystem.setTRASH_DATE(DEFAULT_TRASH_DATE);
			}
			
			if (dataSystem.getTRASH_MAX() == 0) {
				dataSystem.setTRASH_MAX(DEFAULT_TRASH_MAX);
			}

			if (dataSystem.getMAP_PACKGE() == null || dataSystem.getMAP_PACKGE().equals("")) {
				dataSystem.setMAP_PACKGE(DEFAULT_MAP_PACKGE);
			}
			
			if (dataSystem.getMAP_ACTIVITY() == null || dataSystem.getMAP_ACTIVITY().equals("")) {
				dataSystem.setMAP_ACTIVITY(DEFAULT_MAP_ACTIVITY);
			}

			// Condition codes only need to be non-null; unlike the trash flag, an empty string is
			// kept.
			if (dataSystem.getCondSekouGroupCd() == null) {
				dataSystem.setCondSekouGroupCd("");
			}
			
			if (dataSystem.getCondTantoCd() == null) {
				dataSystem.setCondTantoCd("");
			}
			
			
			/* 連携振り分けファイル連携 */
			dataSystem.setRENKEI_KOBANLIST(DEFAULT_RENKEI_KOBANLIST);
			dataSystem.setRENKEI_SYOZOKULIST(DEFAULT_RENKEI_SYOZOKULIST);
			dataSystem.setRENKEI_PROJECTLIST(DEFAULT_RENKEI_PROJECTLIST);
			
			// VERSION_Type receives the device model string, the same value passed to setModel
			// above.
			dataSystem.setVERSION_Type(model);

			String settingpath = basepath.toString() + SETTING_PATH + File.separator;
			String renkeipath = basepath.toString() + RENKEI_PATH + File.separator;
			
			
			// BASEPATH and DATAPATH both point at the Data subfolder, e.g. root + GWEB/AGM/Data/
			// for a normal AGM run.
			dataSystem.setBASEPATH(basepath.toString() + DATA_PATH + File.separator);
			dataSystem.setDATAPATH(basepath.toString() + DATA_PATH + File.separator);
			
			// Each working folder is created if missing, so later file writes can assume it
			// exists; the Renkei path is only recorded and no folder is created for it here.
			File file_check1 = new File(dataSystem.getBASEPATH());
			if (!file_check1.exists()) {
				file_check1.mkdirs();
			}
			
			dataSystem.setERRORPATH(basepath.toString() + ERROR_PATH + File.separator);
			File file_check2 = new File(dataSystem.getERRORPATH());
			if (!file_check2.exists()) {
				file_check2.mkdirs();
			}

			dataSystem.setSendWorkPath(basepath.toString() + WORK_PATH + File.separator + SEND_PATH + File.separator);
			File file_check3 = new File(dataSystem.getSendWorkPath());
			if (!file_check3.exists()) {
				file_check3.mkdirs();
			}
			
			dataSystem.setSettingsPath(settingpath);
			File file_check4 = new File(settingpath);
			if (!file_check4.exists()) {
				file_check4.mkdirs();
			}
			
			dataSystem.setRenkeiPath(renkeipath);
			
			dataSystem.setTRASHPATH(basepath.toString() + TRASH_PATH + File.separator);
			File file_check5 = new File(dataSystem.getTRASHPATH());
			if (!file_check5.exists()) {
				file_check5.mkdirs();
			}
			
			// Demo overrides run after the constants above and only for non-empty mode-file lines,
			// so a mode file with just a folder line keeps the demo constants.
			if (demo_flg) {
				
				if (demourl != null && !demourl.equals("")) {
					dataSystem.setServerURL(demourl);
				}
				
				if (demoserveruser != null && !demoserveruser.equals("")) {
					dataSystem.setServerUser(demoserveruser);
				}
				
				if (demoserverpassword != null && !demoserverpassword.equals("")) {
					dataSystem.setServerPassword(demoserverpassword);
				}
			}
			
			// Device list and history are read from the Settings folder; a missing file gives an
			// empty list rather than an error, because readSettingFile catches it.
			List<String[]> listAGMTADevice = readSettingFile(dataSystem.getSettingsPath() + dataSystem.getBLUETOOTHDEVICEFILE());
			for (int i = 0; i < listAGMTADevice.size(); i++){
				btMachineManage.add(new DataBtMachineManage(listAGMTADevice.get(i)));
			}
			
			List<String[]> listAGMTADeviceHistory = readSettingFile(dataSystem.getSettingsPath() + dataSystem.getBLUETOOTHDEVICEHISTFILE());
			for (int i = 0; i < listAGMTADeviceHistory.size(); i++){
				btMachineManageHistory.add(new DataBtMachineManage(listAGMTADeviceHistory.get(i)));
			}
			
			dataSystem.setListBtMachineManage(btMachineManage);
			dataSystem.setListBtMachineManageHistory(btMachineManageHistory);
			
			// Runs only when no settings file exists, which covers a first run and a file deleted
			// after a failed decrypt; the photo path is set first because UpdateSystemData uses it
			// to pick the mode file and so the demo folder.
			if (!file1.exists()) {
				// 写真連携時は写真用モードファイルの保存先に書く
				dataSystem.setPhoto_DataPath(pPhoto_DataPath);
				UpdateSystemData(dataSystem);
			}
			
			
			// Discovery flags and all photo fields are reset on every successful load, after any
			// save, so the returned object never carries a photo path even when one was passed in.
			dataSystem.setBtDiscoveryFlg(true);
			dataSystem.setBtSelectDeviceListFlg(true);
			
			dataSystem.setPhoto_WorkPath("");
			dataSystem.setPhoto_DataPath("");
			dataSystem.setPhoto_unique_id("");
			dataSystem.setPhoto_userid("");
			dataSystem.setPhoto_projectNo("");
			dataSystem.setPhoto_projectAddress("");
			dataSystem.setPhoto_projectName("");
			dataSystem.setPhoto_tantoName("");
			
			
			return dataSystem;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			// Removes the decrypted copy on every exit path, including when the RuntimeException
			// is thrown.
			if (orgFile != null && !orgFile.equals("")) {
				File file_delete = new File(orgFile);
				file_delete.delete();
			}
		}
	}

	/**
	 * Saves pDataSystem as the encrypted GWEB.Setting file in the base folder chosen from its run
	 * type and photo path, and returns true only when encryption finished. Errors are printed and
	 * give false instead of being thrown; the base folder must already exist, because nothing here
	 * creates it.
	 */
	public static boolean UpdateSystemData(DataSystem pDataSystem) {
		
		String orgFile = null;
		boolean rtnResult = false;

		OutputStreamWriter osw = null;

		StringBuffer basepath = new StringBuffer();
		
		String demopath = null;
		boolean demo_flg = false;

		try {
			
				String model = Build.MODEL;
				
				String sdcardpath = ExternalStorage.getExternalStorageDirectory(model);

				File file = null;
				
				// Same mode-file choice as GetDataSystem; getPhoto_DataPath must be non-null, and
				// a run type outside the RUNTYPE values with an empty photo path leaves no mode
				// file to check, which ends in the catch and returns false.
				if (!pDataSystem.getPhoto_DataPath().equals("")) {
					file = new File(sdcardpath + MODE_FILE_PHOTO);
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_AGM) || pDataSystem.getRunType().equals(RUNTYPE_AGM_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_AGM);
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_NITI) || pDataSystem.getRunType().equals(RUNTYPE_NITI_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_NITI);
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_YBM) || pDataSystem.getRunType().equals(RUNTYPE_YBM_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_YBM);
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_BORING) || pDataSystem.getRunType().equals(RUNTYPE_BORING_RETRY)) {
					file = new File(sdcardpath + MODE_FILE_BORING);
				}
				
				// Only the first mode-file line, the demo folder, matters for saving; later lines
				// are read and dropped.
				if (file.exists()) {
					demo_flg = true;
				
					FileInputStream fis = new FileInputStream(file);
					BufferedReader buff = new BufferedReader(new InputStreamReader(fis,"shift-jis"));
					String strline;
					int i = 0;
					
					while ((strline = buff.readLine()) != null) {
						switch (i){
						case 0:  demopath = strline; break;
						}
					    i++;
					}
					buff.close();
					fis.close();
				}

				// These base folder rules must match GetDataSystem's exactly, otherwise settings
				// are saved where the next load will not look.
				basepath.setLength(0);
				basepath.append(sdcardpath);

				if (pDataSystem.getRunType().equals(RUNTYPE_AGM) || pDataSystem.getRunType().equals(RUNTYPE_AGM_RETRY)) {
					if (!demo_flg) {
						basepath.append(DEFAULT_BASEPATH_AGM + File.separator);
					}
					else {
						if (demopath != null && !demopath.equals("")) {
							basepath.append(demopath + File.separator);
						}
						else {
							basepath.append(DEFAULT_BASEPATH_AGM_DEMO + File.separator);
						}
					}
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_NITI) || pDataSystem.getRunType().equals(RUNTYPE_NITI_RETRY)) {
					if (!demo_flg) {
						basepath.append(DEFAULT_BASEPATH_NITI + File.separator);
					}
					else {
						if (demopath != null && !demopath.equals("")) {
							basepath.append(demopath + File.separator);
						}
						else {
							basepath.append(DEFAULT_BASEPATH_NITI_DEMO + File.separator);
						}
					}
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_YBM) || pDataSystem.getRunType().equals(RUNTYPE_YBM_RETRY)) {
					if (!demo_flg) {
						basepath.append(DEFAULT_BASEPATH_YBM + File.separator);
					}
					else {
						if (demopath != null && !demopath.equals("")) {
							basepath.append(demopath + File.separator);
						}
						else {
							basepath.append(DEFAULT_BASEPATH_YBM_DEMO + File.separator);
						}
					}
				}
				else if (pDataSystem.getRunType().equals(RUNTYPE_BORING) || pDataSystem.getRunType().equals(RUNTYPE_BORING_RETRY)) {
					if (!demo_flg) {
						basepath.append(DEFAULT_BASEPATH_BORING + File.separator);
					}
					else {
						if (demopath != null && !demopath.equals("")) {
							basepath.append(demopath + File.separator);
						}
						else {
							basepath.append(DEFAULT_BASEPATH_BORING_DEMO + File.separator);
						}
					}
				}

			// XML goes to a temporary .orgw file in UTF-8, unlike the Shift_JIS mode and device
			// files, and is then encrypted into the real file.
			orgFile = basepath.toString() + SETTING_FILE + ".orgw";
			
			String outFile = basepath.toString() + SETTING_FILE;
			
			FileOutputStream fos = new FileOutputStream(orgFile, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>" + "\n");

			// The GWEB root element wraps whatever toXmlString returns; this is the shape
			// GetDataSystem's SAX parse reads back.
			osw.write("<GWEB>" + "\n");
			osw.write( pDataSystem.toXmlString());
			osw.write("</GWEB>" + "\n");

			osw.flush();
			osw.close();

			ComCrypt crypt = new ComCrypt("GWEB");
			
			crypt.setShareKey("YOUR_SHARED_KEY");

			// The old settings file is deleted before encrypting; if encryption then fails, no
			// settings file remains, so the next load starts from defaults and saves again.
			File fileO = new File(outFile);
			
			if (fileO.exists()) {
				fileO.delete();
			}
			
			crypt.EncryptFile(orgFile, outFile);

			rtnResult = true;
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// After a normal close a second close has no effect; this one matters when a write
			// throws before the first close.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The plain .orgw copy is always deleted; a failed delete returns the same result as
			// the normal path.
			if (orgFile != null && !orgFile.equals("")) {
				File file_delete = new File(orgFile);
				if (!file_delete.delete()) {
					return rtnResult;
				}
			}
		}
		
		return rtnResult;
	}

	/**
	 * Reads a Shift_JIS comma-separated file into one String array per non-empty line. The -1
	 * limit keeps trailing empty fields, e.g. "M01,," gives three fields. Errors are printed and
	 * the lines read so far are returned, so a missing file gives an empty list, never null.
	 */
	public static List<String[]> readSettingFile(String argFilePath) {
		FileInputStream fis = null;

		List<String[]> rtnList = new ArrayList<String[]>();

		try {
			fis = new FileInputStream(argFilePath);
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fis,"shift-jis"));
			String readLine;
			while ((readLine = bufferedreader.readLine()) != null) {
				if (readLine.length() == 0) {
					/* 空行の場合 */
					continue;
				}
				String[] outToken = readLine.split(",", -1);
				rtnList.add(outToken);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (fis != null){
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rtnList;
	}

	/**
	 * Overwrites the history file in the Settings folder with one CRLF-ended line per history
	 * device: machine id, a comma, then the Bluetooth address lower-cased with colons removed,
	 * e.g. AB:CD:EF:01:23:45 becomes abcdef012345. This matches the format readSettingFile splits
	 * back; errors are printed, not thrown.
	 */
	public static void createDeviceHistoryFile(DataSystem pDataSystem) {
		String file = pDataSystem.getSettingsPath() + pDataSystem.getBLUETOOTHDEVICEHISTFILE();
		BufferedWriter writer = null;

		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "shift-jis"));
			for(DataBtMachineManage device : pDataSystem.getListBtMachineManageHistory()) {
				writer.append(device.getMACHINEID()+",").append(device.getBTADDRESS().replace(":","").toLowerCase()+"\r\n");
			}
			writer.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Loads settings through GetDataSystem, then adds the phone line number and the app's
	 * versionName from the package manager. Any exception, including the RuntimeException from
	 * GetDataSystem or one raised by a missing phone permission, makes it return null, so callers
	 * must check for null.
	 */
	public static DataSystem loadSystemSettings(Activity pActivity, String pRunType, String pPhoto_DataPath) {
		try {
			DataSystem dataSystem = GetDataSystem(pRunType, pPhoto_DataPath);
			
			TelephonyManager telephonyManager = (TelephonyManager)pActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = telephonyManager.getLine1Number();
			dataSystem.setPhoneNumber(phoneNumber);
			
			String packageName = pActivity.getPackageName();
			
			PackageInfo packageInfo = pActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			dataSystem.setAssemblyVersion(packageInfo.versionName);

			return dataSystem;

		} catch (Exception e) {
			return null;
		}
	}
}
