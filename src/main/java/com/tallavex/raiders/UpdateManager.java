/*
 * Runs a self-update of the app. It asks the user to confirm, downloads a package over HTTP into a
 * temporary file, then renames it, checks it and hands it to the system installer. checkUpdateInfo
 * shows the confirm dialog; its OK button opens the progress dialog and starts a thread running
 * mdownApkRunnable. That thread shares the length counters, progress and interceptFlag with
 * mHandler and reports only through handler messages, so all dialog work happens on the thread
 * that built the object. Every ending calls GameInterface.versionUpdateCallback: 0 when the update
 * is declined or fails, 1 just before the installer opens.
 */
package com.tallavex.raiders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WeltaZo.GameInterface;
import com.zalvarex.org.raiders.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
	
	/**
	 * Decides whether a leftover temp file is kept, and how the reply's Content-Length is read: as
	 * the full file length in mode 1, or as the remaining length in mode 2.
	 */
	private static int LOADING_MOTHOD = 0;// 0:不支持断点续传,1:支持断点续传,2:支持断点续传(返回剩余长度)
	private static final int LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING = 0;
	private static final int LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA = 1;
	private static final int LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_DOUWAN = 2;

	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 空间不够 */
	private static final int SPACE_NOT_ENOUGH = 3;
	/* 包解析异常 */
	private static final int PACK_PARSE_ERROR = 4;
	/* 下载出错 */
	private static final int DOWN_ERROR = 5;

	private static final String TAG = UpdateManager.class.getSimpleName();
	/**
	 * Static, so every instance uses the context passed to the most recent constructor.
	 */
	private static Context m_Context = null;

	public static volatile boolean isWap = false;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	public static int HTTP_TimeOut = 10 * 1000;

	private static final String SUFFIX_APK = ".apk";
	private static final String SUFFIX_TEMP = ".tmp";
	
	private static final String savePath = "updateApi";
	/**
	 * The package file name is appended directly to this value, so it must already end with any
	 * needed separator.
	 */
	private String apkUrl = "";

	private Dialog noticeDialog;
	private Dialog tipDialog;
	private Dialog downloadDialog;

	/* 下载线程 */
	private Thread downLoadThread;
	/**
	 * Set by the cancel button, by a space shortfall and at end of stream; once set, the finally
	 * block sends no DOWN_ERROR.
	 */
	private boolean interceptFlag = false;
	private long totalLen = 0;
	//剩余文件需要的大小
	private long fileMustLen = 0;
	//当前下载文件大小
	private long curLen = 0;
	private long fatFreeSpace = 0;
	private int progress;
	public boolean isGet = true;


	private ProgressBar mProgress;
	private TextView mTextView;

	public UpdateManager(Context context) {
		m_Context = context;
		// Only refreshes isWap; the returned availability is ignored here.
		checkNet(m_Context);
	}

	private static void checkIsWap(NetworkInfo info) {
		String apnStr = info.getExtraInfo();

		if (apnStr != null && apnStr.toLowerCase().endsWith("wap")) {
			isWap = true;
		} else {
			isWap = false;
		}
	}

	/**
	 * Returns false when there is no active network; in that case isWap keeps its previous value.
	 */
	public static boolean checkNet(Context context) {
		boolean netState = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info != null) {
			netState = info.isAvailable();
			checkIsWap(info);
		}

		return netState;
	}

	// 外部接口
	public void checkUpdateInfo(String updateDsp,boolean isDeleteFile,int updateMethod,String url) {

		// 创建下载目录
		UtilsSys.getInstance()
				.getFullDirWithoutFile(savePath, true);
		this.apkUrl = url;
		// Removing the temp file forces the next download to start from byte 0, even in the
		// resuming modes.
		if (isDeleteFile) {
			String strCannel = UtilsSys.getInstance().readAppQuDaoTag();
			String strname = "raiders_" + strCannel;
			String strTempName = strname + UpdateManager.SUFFIX_TEMP;
			String fullFileName = UtilsSys.getInstance().getFullDirWithFile(
					savePath, strTempName, false);
			File file = new File(fullFileName);	
			if (file.exists()) {
				file.delete();
			}
		}
		// Out-of-range values fall back to mode 0, which discards any partial file.
		UpdateManager.LOADING_MOTHOD = updateMethod;                
		if(UpdateManager.LOADING_MOTHOD<0||UpdateManager.LOADING_MOTHOD>2)
		{
			UpdateManager.LOADING_MOTHOD = 0;
		}
		showNoticeDialog(updateDsp);		
	}

	/**
	 * Shows one OK button that ends the flow with callback 0; used for the space, parse and
	 * download errors.
	 */
	private void showTipDialog(String updateDsp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(m_Context.getResources().getString(
				R.string.normalTipTitle));
		builder.setMessage(updateDsp);
		// 确定
		builder.setPositiveButton(m_Context.getResources().getString(
				R.string.updata_zy_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GameInterface.versionUpdateCallback(0);
			}
		});
		tipDialog = builder.create();
		tipDialog.show();
		// Because the dialog is non-cancelable, back and outside touches do nothing, so the button
		// and its callback are the only way out.
		tipDialog.setCancelable(false);
		tipDialog.setCanceledOnTouchOutside(false);
	}

	private void showNoticeDialog(String updateDsp) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(m_Context.getResources().getString(
				R.string.forceDownTipTitle));
		builder.setMessage(updateDsp);
		// 更新
		builder.setPositiveButton(m_Context.getResources().getString(
				R.string.forceDownTipBtnOk), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(m_Context.getResources().getString(
				R.string.forceDownTipBtnCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GameInterface.versionUpdateCallback(0);
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(m_Context.getResources().getString(
				R.string.downingTipTitle));
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(m_Context);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = v.findViewById(R.id.progress);
		mTextView = v.findViewById(R.id.progressValue);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(m_Context.getResources().getString(
				R.string.updata_zy_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				interceptFlag = true;
				GameInterface.versionUpdateCallback(0);
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件，启动下载线程
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件的线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			int numread = 0;
			InputStream is = null;
			boolean isAbnormal = false;

			try {
				String strCannel = UtilsSys.getInstance().readAppQuDaoTag();
				String strname = "raiders_" + strCannel;
				String strApkName = strname + UpdateManager.SUFFIX_APK;
				String fullApkName = UtilsSys.getInstance()
						.getFullDirWithFile(savePath, strApkName, false);

				// Deletes an earlier finished package so installApk can rename the new temp file
				// to this name.
				File apkFileOld = new File(fullApkName);
				if (apkFileOld.exists()) {
					apkFileOld.delete();
				}

				curLen = 0;
				String fullDir = UtilsSys.getInstance()
						.getFullDirWithoutFile(savePath, false);
				String strTempName = strname + UpdateManager.SUFFIX_TEMP;
				File apkFile = new File(fullDir, strTempName);
				if (LOADING_MOTHOD == LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING) {
					if (apkFile.exists()) {
						apkFile.delete();
					}
				}

				if (!apkFile.exists()) {
					apkFile.createNewFile();
				}
				String strApkUrl =  apkUrl + strApkName;
				URL url = new URL(strApkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				HttpURLConnection.setFollowRedirects(true); // 自动跳转
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// The length of the temp file is the resume offset. For example, 300000 bytes on
				// disk sends "bytes=300000-", and the writes then append at that offset.
				curLen = apkFile.length();
				if (curLen > 0) {
					// 断点续传：告诉服务器从哪里继续
					conn.setRequestProperty("Range", "bytes=" + curLen + "-");
				}
				switch (LOADING_MOTHOD) {
				case LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING:
				case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA:
				default:
					conn.setReadTimeout(UpdateManager.HTTP_TimeOut);
					conn.setConnectTimeout(UpdateManager.HTTP_TimeOut);
					conn.connect();
					// getContentLength returns -1 when no length is sent. fileMustLen then goes
					// negative, which is neither zero nor above the free space, so the read branch
					// still runs.
					totalLen = conn.getContentLength();
					
					fatFreeSpace = UtilsSys.getInstance().getFreeSpace();
					
					switch (LOADING_MOTHOD) {
					case LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING:
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA:	
						//计算剩余文件长度
						fileMustLen = totalLen - curLen;
						break;
					// Here the reply carries only the remainder, so a reply of 700,000 plus
					// 300,000 on disk gives a full length of 1,000,000.
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_DOUWAN:
						//计算剩余文件长度
						fileMustLen = totalLen;
						
						//设置文件全长
						totalLen = totalLen + curLen;
						break;
					}
					
					if(0 == fileMustLen)
					{
						// totalLen > 0 时由 finally 发送 DOWN_OVER
						if (0 == totalLen) {
							mHandler.sendEmptyMessage(UpdateManager.DOWN_OVER);
						}
					}else if(fileMustLen > fatFreeSpace)
					{
						interceptFlag = true;
						mHandler.sendEmptyMessage(UpdateManager.SPACE_NOT_ENOUGH);
					}else
					{
						is = conn.getInputStream();
						RandomAccessFile randomAccessFile = new RandomAccessFile(
								apkFile, "rwd");
						// In "rwd" mode each write reaches storage before it returns. Seeking to
						// the end makes the writes append after the resume offset.
						randomAccessFile.seek(randomAccessFile.length());
	
						byte buf[] = new byte[1024];
	
						Log.d(TAG, "mdownApkRunnable02,apkFile:" + apkFile);
						Log.d(TAG, "mdownApkRunnable03,is:" + is + ",url:" + url);
						Log.d(TAG, "mdownApkRunnable013,totalLen:" + totalLen + ",curLen:" + curLen);
						do {
							numread = is.read(buf);
							// At end of stream read returns -1, which lowers curLen by one. The
							// finally checks subtract numread again to undo this.
							curLen += numread;
							// Computed before the end check. For example, 5,242,880 of 10,485,760
							// bytes gives 50.
							progress = (int) (((float) curLen / totalLen) * 100);// 更新进度							
							mHandler.sendEmptyMessage(DOWN_UPDATE);
	
							if (numread <= 0) {
								interceptFlag = true;
								break;
							} else {
								randomAccessFile.write(buf, 0, numread);
								if (interceptFlag) {
									break;
								}
							}
						} while (true);
	
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
						is.close();
					}

					conn.disconnect();
				}

			} catch (MalformedURLException e) {
				isAbnormal = true;
				Log.d(TAG, "mdownApkRunnable08,MalformedURLException,numread:"
						+ numread);
				e.printStackTrace();
			} catch (IOException e) {
				isAbnormal = true;
				Log.d(TAG, "mdownApkRunnable07,IOException,numread:" + numread);
				e.printStackTrace();
			} finally {
				Log.d(TAG, "mdownApkRunnable06,finally,numread:" + numread
						+ ",curLen:" + curLen + ",totalLen:"
						+ totalLen + ",isAbnormal:" + isAbnormal
						+ ",interceptFlag:" + interceptFlag);

				// The final counters decide DOWN_OVER, DOWN_ERROR or no message. For example, with
				// totalLen 2048, two full reads bring curLen to 2048. The third read returns -1,
				// leaving curLen at 2047, and 2047 - (-1) equals 2048, so DOWN_OVER is sent. A
				// stop by cancel or by low space sends nothing, unless the last chunk happened to
				// complete the file.
				switch (LOADING_MOTHOD) {
				case LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING:
				case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA:
					if ((numread <= 0)
							&& (curLen - numread) == totalLen
							&& (totalLen > 0)
							|| (numread > 0 && curLen == totalLen && totalLen > 0)) {
						Log.d(TAG, "mdownApkRunnable05,down over");
						mHandler.sendEmptyMessage(DOWN_OVER);
					} else {
						if (!interceptFlag && isAbnormal) {
							mHandler.sendEmptyMessage(DOWN_ERROR);
						}
					}
					break;
				// In mode 2 only a finish seen at end of stream counts, so a cancel that lands
				// exactly on the last chunk reports nothing.
				case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_DOUWAN:
					if (numread <= 0 && (curLen - numread) == totalLen
							&& totalLen > 0) {
						Log.d(TAG, "mdownApkRunnable06,down over");
						mHandler.sendEmptyMessage(DOWN_OVER);
					} else {
						if (!interceptFlag && isAbnormal) {
							mHandler.sendEmptyMessage(DOWN_ERROR);
						}
					}
					break;

				}
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Runs on the handler's thread after DOWN_OVER. It rebuilds the temp path from the same
		// channel tag the download thread used.
		String strCannel = UtilsSys.getInstance().readAppQuDaoTag();
		String strname = "raiders_" + strCannel;
		String strTempName = strname + UpdateManager.SUFFIX_TEMP;
		String strFullTempName = UtilsSys.getInstance().getFullDirWithFile(
				savePath, strTempName, false);
		String strFullApkName = strFullTempName.replace(UpdateManager.SUFFIX_TEMP, UpdateManager.SUFFIX_APK);

		File fileTmp = new File(strFullTempName);
		fileTmp.renameTo(new File(strFullApkName));
		File file = new File(strFullTempName);
		file.renameTo(new File(strFullApkName));

		Log.d(TAG, "installApk,file:" + fileTmp);
		Log.d(TAG, "installApk,file02:" + file);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		file = new File(strFullApkName);
		if (!file.exists()) {
			mHandler.sendEmptyMessage(PACK_PARSE_ERROR);
		} else {
			// 解析安装包信息
			String pkggName[] = UtilsSys.getInstance().getInstallInfo(
					strFullApkName);

			// A null first entry from getInstallInfo is treated as an unreadable package: the file
			// is deleted so a later attempt downloads it again.
			if (null == pkggName[0]) {
				file = new File(strFullApkName);
				if (file.exists()) {
					file.delete();
				}

				mHandler.sendEmptyMessage(PACK_PARSE_ERROR);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				// The callback comes before startActivity because the process is killed right
				// after it.
				GameInterface.versionUpdateCallback(1);
				m_Context.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that creates the
	 * UpdateManager, so that thread must have one; the download thread only sends messages here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载中...
			case UpdateManager.DOWN_UPDATE: {
				mProgress.setProgress(progress);

				// Sizes are shown in MB; for example, curLen 5,242,880 and totalLen 10,485,760
				// show as 5.0 and 10.0.
				String temp = String.format(m_Context.getResources().getString(
						R.string.downingTipPecent), curLen / 1024F / 1024F, totalLen
						/ 1024F / 1024F);
				mTextView.setText(temp);
				break;
			}
			// 下载结束，安装包
			case UpdateManager.DOWN_OVER:
				// The progress dialog is dismissed first because installApk either shows a tip
				// dialog or ends the process.
				downloadDialog.dismiss();
				installApk();
				break;
			//空间不足
			case UpdateManager.SPACE_NOT_ENOUGH:
				// Shows the bytes still needed against the free space, both in MB; no data was
				// fetched.
				String temp = String.format(m_Context.getResources().getString(
						R.string.spaceNotEnoughTip), fileMustLen / 1024F / 1024F, fatFreeSpace
						/ 1024F / 1024F);
				downloadDialog.dismiss();
				showTipDialog(temp);
				break;
			//安装包解析异常
			case UpdateManager.PACK_PARSE_ERROR:
				downloadDialog.dismiss();
				showTipDialog(m_Context.getResources().getString(R.string.packErrorTipTitle));
				break;
			case UpdateManager.DOWN_ERROR:
				downloadDialog.dismiss();
				showTipDialog(m_Context.getResources().getString(
						R.string.downErrorTip));
				break;
			}
		};
	};
}
