/*
 * Manages one local save slot and its sync with a cloud archive for a device-based account.
 * loginWithDeviceId logs in an existing user or registers the device, records the user and archive
 * ids, then calls syncCloudArchive. That method compares the local and cloud archives and adopts
 * the cloud copy when the result is 2. Every sync outcome marks the data ready, and a loadGameData
 * call made earlier is answered then. With no user, or after a failed login, it gets an empty
 * string instead.
 */
package app.ads;

import android.text.TextUtils;

import com.cocos.game.AppActivity;
import com.cocos.game.CocosJsbBridge;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.storage.m.GameStorage;

import account.AccountManager;
import login.LoginCallback;
import login.RegisterCallback;
import app.sdk.SdkBridge;
import archive.ArchiveCallback;
import archive.ArchiveManager;
import archive.ArchiveSaveCallback;

public class SaveDataTool {
    private AppActivity activity;
    /**
     * archiveId and userId are set only after a successful login or registration. While userId is
     * null, syncCloudArchive stops at its first check.
     */
    private int archiveId;
    private String userId;
    private boolean dataReady = false; // 本地存档上下文是否准备好
    private boolean waitingLoad = false; // 游戏主动刷新存档时，等待云存档同步
    public SaveDataTool(AppActivity activity){
        this.activity = activity;
        AdLog.debug("=DATA=", "DataTool:");
        AccountManager.setLogEnabled(false);
        ArchiveManager.setCloudEnabled(false);
        ArchiveManager.init(activity.getApplication());

        // userId is still null during construction, so this call stops at the user check without
        // reaching the archive compare.
        if(ArchiveManager.isReady()) {
            syncCloudArchive();
        }
    }

    /**
     * Each compare outcome, including failures, calls this method, so a load waiting on the sync
     * is answered.
     */
    private void onDataReady() {
        dataReady = true;
        if (waitingLoad) {
            loadGameData();
        }
    }

    /**
     * Answers a pending load with an empty string but leaves waitingLoad set and dataReady false,
     * so the next loadGameData starts another sync.
     */
    private void notifyEmptyData() {
        if (waitingLoad) {
            CocosJsbBridge.backFunc("getPlatformData", "");
        }
    }

    private void syncCloudArchive() {
        if(userId == null || userId.trim().isEmpty()){
            AdLog.debug("=DATA=", "同步云端存档,没有userid？");
            notifyEmptyData();
            return;
        }

        ArchiveManager.compare(userId, archiveId, new ArchiveCallback() {

            @Override
            public void onCompared(int result, GameStorage local, GameStorage cloud) {
                AdLog.info("=DATA=", "比较本地与云端存档数据成功:" + result);
                AdLog.info("=DATA=",  "本地存档数据:" + local);
                AdLog.info("=DATA=",  "云端存档数据:" + cloud);

                // Result 2 is the only case that applies the cloud archive. Even a failed apply
                // marks the data ready.
                if (result == 2) {
                    ArchiveManager.applyCloud(cloud, new ArchiveSaveCallback() {

                        @Override
                        public void onSavedSuccess() {
                            AdLog.debug("=DATA=", "同步云端存档，选择存档后，onSavedSuccess");
                            onDataReady();

                        }

                        @Override
                        public void onSavedFailed(int code, String msg) {
                            AdLog.debug("=DATA=", "同步云端存档，选择存档后，onSavedFailed，code:" + code+" "+msg);
                            onDataReady();
                        }
                    });
                } else {
                    onDataReady();
                }
            }

            @Override
            public void onSyncFailed(int code, String msg) {
                AdLog.debug("=DATA=", "同步云端存档，onSyncFailed code:" + code+" "+msg);
                onDataReady();
            }
        });
    }

    public void saveGameData() {
        // Forces the manager's ready flag on before saving.
        if (!ArchiveManager.isReady()) {
            ArchiveManager.setReady(true);
        }
        ArchiveManager.saveArchive(userId, archiveId, new ArchiveSaveCallback() {

            @Override
            public void onSavedSuccess() {
                AdLog.debug("=DATA=", "玩家主动触发立马保存，成功 onSavedSuccess");
            }

            @Override
            public void onSavedFailed(int code, String msg) {
                AdLog.debug("=DATA=", "玩家主动触发立马保存，失败 onSavedFailed，code:" + code+" "+msg);
            }
        });
    }

    public void loadGameData() {

        if (dataReady) {
            // Reads slot a0, the same slot saveLocal writes.
            String savedData = ArchiveManager.readLocal("a0");
            AdLog.debug("=DATA=", "getData获取平台保存的数据：" + savedData);
            // A null or blank value is still sent to the game; only the log records the failure.
            if (savedData == null || savedData.trim().isEmpty()) {
                AdLog.debug("=DATA=", "获取存档失败");
            }
            CocosJsbBridge.backFunc("getPlatformData", savedData);
            // Cleared after answering so that a later sync completion does not send the data
            // again.
            waitingLoad = false;
        } else {
            waitingLoad = true;
            syncCloudArchive();
        }
    }

    public void saveLocal(String data){
        if (!ArchiveManager.isReady()) {
            ArchiveManager.setReady(true);
        }
        ArchiveManager.writeLocal("a0", data);

    }


    public void loginWithDeviceId(String deviceId) {
        AdLog.info("=DATA=" , deviceId);
        // TextUtils.isEmpty already returns true for null.
        if(deviceId == null || TextUtils.isEmpty(deviceId)){
            AdLog.debug("=DATA=" , "setLoginDeviceId 设备唯一编码标记错误");
            AdLog.debug("=DATA=" , deviceId);
            return;
        }

        final  YFAutoUser currentUser = AccountManager.getCurrentUser();
        // A current user with a non-empty id is logged in; otherwise the device is registered.
        if(currentUser != null && !TextUtils.isEmpty(currentUser.getUserid())){
            AccountManager.login(currentUser.getUserid(), new LoginCallback() {

                @Override
                public void onSuccess() {
                    AdLog.info("=DATA=", "登录成功onSuccess:" + currentUser.getUserid());
                    userId = currentUser.getUserid();
                    archiveId = currentUser.getArchive_id();

                    // The bridge debug flag is set after each successful login, and again at
                    // registration below.
                    SdkBridge.debugMode = true;
                    syncCloudArchive();
                }

                @Override
                public void onFailed(int code, String msg) {
                    AdLog.debug("=DATA=", "登录onFailed:" + currentUser.getUserid());
                    notifyEmptyData();

                }

            });
        }else {
            // The id ends up exactly 33 characters. A shorter id gets a 35-character suffix and is
            // then cut; a 16-character id becomes 51 characters, cut to 33. A longer id is only
            // cut.
            if(deviceId.length() < 33){//凑够33位
                deviceId = deviceId+".com.free.hospital.story.GooglePlay";

            }
            if(deviceId.length() > 33){//截取33位
                deviceId = deviceId.substring(0,33);

            }
            AdLog.info("=DATA=", "createUserid注册:" + deviceId);
            AccountManager.registerDevice(deviceId, "us", new RegisterCallback() {
                @Override
                public void onSuccess(YFAutoUser user) {
                    AdLog.info("=DATA=", "设备注册成功:" + user.toString());
                    AdLog.info("=DATA=", "设备注册成功getUserid:" + user.getUserid().toString());
                    userId = user.getUserid();
                    archiveId = user.getArchive_id();

                    SdkBridge.debugMode = true;
                    syncCloudArchive();

                }

                @Override
                public void onFailed(int code, String msg) {
                    AdLog.debug("=DATA=", "设备注册onFailed，code:" + code+" "+msg);
                    notifyEmptyData();

                }

            });
        }

    }
}
