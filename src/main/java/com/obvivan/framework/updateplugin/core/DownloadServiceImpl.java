/*
 * Singleton that fetches an update package for the ApkInfo given to setApkInfo, checks its MD5,
 * and hands a matching file to the installer. startDownload fixes the save path, stops any current
 * NetworkManager and calls downloadFile, which runs the SimpleAsyncTask. Its onPrevious step
 * builds and queues a new manager on the main thread, and its onWorkThread step takes that manager
 * off the queue on a pool thread and downloads. The listener posts to BaseModule.mainHandler with
 * what codes 0 fail, 1 progress, 2 pause, 3 done, 5 error and 6 unknown size, and sends
 * notification broadcasts for most of them. setApkInfo must come before startDownload or
 * checkTargetFile, since both read the URL.
 */
package com.obvivan.framework.updateplugin.core;

import android.os.Message;
import android.util.Log;

import com.obvivan.framework.updateplugin.entity.ApkInfo;
import com.obvivan.framework.updateplugin.entity.NotificationEntity;
import com.obvivan.framework.updateplugin.inter.AbstractServiceImpl;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.network.NetworkCallbackAdapter;
import com.obvivan.framework.updateplugin.network.NetworkManager;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.GfLogUtil;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadServiceImpl extends AbstractServiceImpl {

	private static final long serialVersionUID = 1L;

	private static final DownloadServiceImpl INSTANCE = new DownloadServiceImpl();

	/**
	 * Id set on every NotificationEntity this class broadcasts.
	 */
	private int mDownloadId = 100;

	/**
	 * Extra id set only on the entity broadcast after a finished download.
	 */
	private int mDownloadCompId = 110;

	/**
	 * Target file; checkTargetFile recomputes it on every call, while startDownload fills it only
	 * when it is still null, so a later ApkInfo with another URL keeps the old path unless
	 * checkTargetFile runs.
	 */
	private File mSavePathFile;

	private ApkInfo mApkInfo;

	/**
	 * Manager of the current download; pauseDownload and startDownload null it, which makes
	 * getState return -1, and while it is null the progress callback posts nothing.
	 */
	private NetworkManager mNetworkManager;

	/** Managers built by onPrevious and not yet taken by their work step. */
	private final Queue<NetworkManager> mBuiltManagers = new ConcurrentLinkedQueue<NetworkManager>();

	private SimpleAsyncTask mAsyncTask = new SimpleAsyncTask() {

		@Override
		public void onPost() {

		}

		@Override
		public void onPrevious() {

			// Runs on the main thread and reads mApkInfo and mSavePathFile as they are when the
			// task reaches this step, not as they were when execute was called.
			mNetworkManager = new NetworkManager(mApkInfo.getUrl(), mSavePathFile, mApkInfo.getApkSize());
			mNetworkManager.setState(NetworkManager.STATE_RUN);
			mNetworkManager.setTempFile(Constant.TEMP_FILE);
			mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {

				@Override
				public void onPause() {
					Message msg = Message.obtain();
					msg.what = 2;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(msg);
					}
					// 通知用户界面
					if (AbstractServiceImpl.receiver == null) {
						return;
					}
					NotificationEntity entity = new NotificationEntity();
					entity.setDownloadId(mDownloadId);
					sendNotifyBroadcast(2, entity);
				}

				@Override
				public void onError() {
					Message msg = Message.obtain();
					msg.what = 5;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(msg);
					}
					// 通知用户界面
					if (AbstractServiceImpl.receiver == null) {
						return;
					}
					NotificationEntity entity = new NotificationEntity();
					entity.setDownloadId(mDownloadId);
					// Uses broadcast type 2, the same as a pause, so the notification side cannot
					// tell an error from a pause.
					sendNotifyBroadcast(2, entity);
					Log.e("GfSDK_Update", "ServiceImplement: 下载地址有问题");
				}

				@Override
				public void onFail(Throwable e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					// Unlike pause and error, the failure path carries the save file in obj and
					// broadcasts without checking for a receiver.
					msg.obj = mSavePathFile;
					msg.what = 0;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(msg);
					}
					// 通知用户界面
					NotificationEntity entity = new NotificationEntity();
					entity.setDownloadId(mDownloadId);
					sendNotifyBroadcast(2, entity);

				}

				@Override
				public void onDownloadListener(int total, int finish) {
					if (total > 0) {
						// Multiplying by 100.0f keeps the product in float, so a large finish
						// cannot overflow int; for example finish 1024 of total 2048 gives 50.
						int value = (int) ((finish * 100.0f) / total);
						// Checks the shared field, not this listener's own manager, so once a
						// pause clears it no more progress is posted.
						if (mNetworkManager != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							// Clamp for the case where finish exceeds total.
							if (value >= 100) {
								value = 100;
							}
							msg.arg1 = value;
							if (BaseModule.mainHandler != null) {
								BaseModule.mainHandler.sendMessage(msg);
							}
							// 通知用户界面
							NotificationEntity entity = new NotificationEntity();
							entity.setProgress(value);
							entity.setDownloadId(mDownloadId);
							entity.setTitle("正在下载更新包");
							sendNotifyBroadcast(0, entity);
						}
					}
				}

				@Override
				public void onSuccess(File file) {

					// The completion broadcast goes out before the MD5 check, so it is sent even
					// for a package that is then rejected.
					NotificationEntity entity = new NotificationEntity();
					entity.setDownloadId(mDownloadId);
					entity.setCompDownloadId(mDownloadCompId);
					entity.setDownloadFile(file);
					sendNotifyBroadcast(1, entity);

					Constant.TEMP_FILE.delete();

					boolean md5Matches = true;
					// Checks mSavePathFile, not the file argument; on a mismatch the file is
					// deleted, so checkTargetFile will not accept it later.
					if (ToolsUtils.checkMD5(mApkInfo.getMd5(), mSavePathFile)) { // 检测MD5值
						ToolsUtils.showToast("下载成功");
						ToolsUtils.installPackage(mSavePathFile);
					} else {
						ToolsUtils.showToast("安装包指纹不一致。安装失败");
						mSavePathFile.delete();
						md5Matches = false;
					}
					Message msg = Message.obtain();
					msg.what = 3;
					// obj is a Boolean telling the handler whether the install was started.
					msg.obj = md5Matches;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(msg);
					}
				}

				@Override
				public void unKnowApkSizeListen() {
					GfLogUtil.e("GfSDK_Update", "获取文件失败回调。");
					GfLogUtil.e("GfSDK_Update", "获取文件长度失败。不在通知显示下载进度 ;");

					Message msg = Message.obtain();
					// Only the handler is told about an unknown size; no broadcast is sent.
					msg.what = 6;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(msg);
					}
				}

			});
			// Queued only after the listener is attached, so the worker never takes a half-set-up
			// manager; each onPrevious adds one and each onWorkThread takes one.
			mBuiltManagers.add(mNetworkManager);
		}

		/**
		 * Downloads with a manager onPrevious built, not the shared field, which a pause may have
		 * cleared or a second start replaced by now; a stopped manager reports a pause.
		 */
		@Override
		public void onWorkThread() {
			mBuiltManagers.poll().downloadFile();
		}

	};

	private DownloadServiceImpl() {
	}

	public static DownloadServiceImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public int getState() {
		// -1 means there is no current manager, either before the first start or after a pause.
		return mNetworkManager != null ? mNetworkManager.getState() : -1;
	}

	@Override
	public void startDownload() {
		if (mSavePathFile == null) {
			File basePath = BaseModule.getInstance().getDownloadBasePath();
			this.mSavePathFile = new File(basePath, ToolsUtils.getApkName(this.mApkInfo.getUrl()));
		}
		// The old manager gets STATE_STOP, the same value pauseDownload sets, before being dropped;
		// onPrevious builds a new one.
		if (mNetworkManager != null) {
			mNetworkManager.setState(NetworkManager.STATE_STOP);
		}
		mNetworkManager = null;
		downloadFile();
	}

	@Override
	public void pauseDownload() {
		// Does nothing when no download is current; the stopped manager is dropped, so resuming
		// needs startDownload to build a new one.
		if (mNetworkManager != null) {
			mNetworkManager.setState(NetworkManager.STATE_STOP);
			mNetworkManager = null;
		}
	}

	@Override
	public void restartDownload() {
		// Same as startDownload: a fresh manager is built rather than the stopped one being
		// resumed.
		startDownload();
	}

	@Override
	public boolean checkTargetFile() {
		File basePath = BaseModule.getInstance().getDownloadBasePath();
		// Always recomputes the path from the current URL, overwriting whatever startDownload
		// chose.
		this.mSavePathFile = new File(basePath, ToolsUtils.getApkName(this.mApkInfo.getUrl()));
		// Returns true only when the file exists and its MD5 matches, after removing the temp file
		// and starting the install; a mismatching file is left in place and false is returned.
		if (this.mSavePathFile.exists()) {
			if (ToolsUtils.checkMD5(this.mApkInfo.getMd5(), this.mSavePathFile)) {
				Constant.TEMP_FILE.delete();
				// 安装
				ToolsUtils.installPackage(this.mSavePathFile);
				return true;
			}
		}
		return false;
	}

	@Override
	public ApkInfo getApkInfo() {
		return mApkInfo;
	}

	@Override
	public void setApkInfo(ApkInfo apkInfo) {
		this.mApkInfo = apkInfo;
	}

	@Override
	public void downloadFile() {
		GfLogUtil.d("GfSDK_Update", "ServiceImplement -> downloadFile:" + mSavePathFile.getAbsolutePath());
		// execute only posts a message; onPrevious, which builds the manager, runs later on the
		// main thread, so this returns before anything is downloaded.
		mAsyncTask.execute();
	}

}
