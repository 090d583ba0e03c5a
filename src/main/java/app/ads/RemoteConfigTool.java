/*
 * Fetches Firebase Remote Config and forwards selected string values to the game as key#value
 * through the cloudCnf callback. The game supplies key names through setConfigNames, and
 * fetchRemoteConfig fetches, activates and sets ready. Both paths call refreshCloudParams, which
 * does nothing before a successful fetch or while no base names are set. Values are therefore
 * pushed once both have happened, whichever comes last, and again on every later call.
 */
package app.ads;

import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.CocosJsbBridge;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigTool {
    private AppActivity activity;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Empty until setConfigNames. An empty base list suppresses every push, including the map,
     * repay and fixed keys.
     */
    private String[] baseNames = new String[0];  // 基本数据名称列表
    private String[] mapNames = new String[0];//各地图基本数据名称列表
    private String[] mapCnfNames = new String[0];
    /**
     * Set only on a successful fetch and never reset.
     */
    private boolean ready = false;
    public RemoteConfigTool(AppActivity activity){
        this.activity = activity;
    }

    /**
     * 通知游戏配置信息
     */
    private void notifyConfig(String key, String value) {
        // Key repay_3 with value 5 is sent as "repay_3#5".
        CocosJsbBridge.backFunc("cloudCnf",   key + "#" + value);

    }

    /**
     * 获取远程配置数值
     */
    private void applyRemoteValue(String key) {
        if (remoteConfig != null) {
            String value = remoteConfig.getString(key);

            // Firebase returns an empty string for a key that has no value, so unknown keys are
            // logged and not sent.
            if (value != null && !value.isEmpty()) {

                Log.i("=ConfigTool=", "云控配置 存在:" + key + "   value=" +value);

                notifyConfig(key,value);
            } else {
                Log.d("=ConfigTool=FIR=", key + ": getCnf 获取远程配置 失败: ");

            }
        }
    }
    private static String[] parseStringArray(JSONArray array) throws JSONException {
        // Copies the array element by element; an empty array gives an empty result.
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    private void refreshCloudParams(){
        if (ready == false) {
            Log.e("=ConfigTool=", "还没有初始化" );
            return;
        }
        if (remoteConfig == null) {
            Log.e("=ConfigTool=", "mFirebaseRemoteConfig 还没有初始化");
            return;
        }
        Log.e("=ConfigTool=", "刷新游戏的云控参数");
        // Every lookup below depends on the base list being non-empty.
        if(baseNames.length > 0){
            //根据所有的基本配置名称，依次 获取数值，并通知游戏
            for (int i = 0; i < this.baseNames.length; i++) {
                String key = this.baseNames[i];
                applyRemoteValue(key);
            }
            //根据所有的地图名称，组合地图配置名称，依次 获取数值，并通知游戏
            for (int m = 0; m < this.mapNames.length; m++) {
                String mapName = this.mapNames[m];
                for (int c = 0; c < this.mapCnfNames.length; c++) {
                    // The map name and suffix are joined with no separator: map "forest" with
                    // suffix "_cnf" gives "forest_cnf".
                    String key = mapName + this.mapCnfNames[c];
                    applyRemoteValue(key);

                }
            }
            //依次获取 repay_1 ~ repay_50
            for (int i = 1; i <= 50; i++) {
                String key = "repay_" + i;
                applyRemoteValue(key);

            }

            applyRemoteValue("first_pass");
            applyRemoteValue("cheat");
            applyRemoteValue("pass_cheat");

        }
    }
    public  void fetchRemoteConfig(){
        Log.d("=ConfigTool=FIR=", "开始FIRE------");
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        Log.d("=ConfigTool=FIR=", "开始FIRE--token----");
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        Log.d("=ConfigTool=FIR=", "Config params updated-------: ");

                        if (task.isSuccessful()) {
                            ready = true;
                            boolean updated = task.getResult();

                            String value = remoteConfig.getString("us_level");
                            Log.d("=ConfigTool=FIR=", "fetchAndActivate ---远程配置: " +value );

                            refreshCloudParams();

                        } else {
                            Log.d("=ConfigTool=FIR=", "Config Fetch failed: ", task.getException());
                        }
                    }
                });

    }
    /**
     * 配置名称列表
     */
    public void setConfigNames(String cnf){
        try {
            Log.i("=ConfigTool=", "设置配置名称列表:" +cnf);
            JSONObject jsonObject = new JSONObject(cnf);
            // The arrays are read as text only for the prints below. A missing key throws before
            // any list is assigned, leaving the previous lists in place.
            String base = jsonObject.getString("base");
            String map = jsonObject.getString("map");
            String mapCnf = jsonObject.getString("mapCnf");

            System.out.println("ConfigTool 准备sdk base: " + base);
            System.out.println("ConfigTool 准备sdk map: " + map);
            System.out.println("ConfigTool 准备sdk mapCnf: " + mapCnf);

            baseNames = parseStringArray(jsonObject.getJSONArray("base"));
            mapNames = parseStringArray(jsonObject.getJSONArray("map"));
            mapCnfNames = parseStringArray(jsonObject.getJSONArray("mapCnf"));
            System.out.println("ConfigTool22 准备sdk base: " + baseNames);
            System.out.println("ConfigTool 22准备sdk map: " + mapNames);
            System.out.println("ConfigTool2 准备sdk mapCnf: " + mapCnfNames);
            // Pushes values immediately if the fetch has already succeeded; otherwise the fetch
            // callback does it.
            refreshCloudParams();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
