/*
 * Bridges the game's ranking and event-activity requests, which arrive as JSON strings, to
 * YFRankListAgent, and reports results back through CocosJsbBridge.backFunc. The constructor
 * configures the agent once for the application. Each public on* method parses its message, picks
 * out the fields the agent needs and calls a private method that issues the request. The agent's
 * callback then answers on a channel named by a prefix plus the id, such as joinEPAct followed by
 * the activity id. Fetches return entries as user_id#extends_info joined by |, and failures return
 * CallbackCode.FAIL's value.
 */
package app.ads;

import com.cocos.game.AppActivity;
import com.cocos.game.CocosJsbBridge;
import com.fineboost.rankinglist.YFRankListAgent;
import com.fineboost.rankinglist.d.ActivtyRoomInfo;
import com.fineboost.rankinglist.d.RankingInfo;
import com.fineboost.rankinglist.m.CommitCallBack;
import com.fineboost.rankinglist.m.FetchActivityRoomCallBack;
import com.fineboost.rankinglist.m.FetchRankingCallBack;
import com.fineboost.rankinglist.m.JoinActivityCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingManager {
    private AppActivity activity;
    //这些活动不参与活动房间的匹配
    private static final String[] rankingActivityIds = new String[]{"allWin", "allLev"};

    public RankingManager(AppActivity activity) {
        this.activity = activity;
        AdLog.info("=ACT=", "ActTool初始化:");

        // Debug, in-land and geo are set before onApplicationCreate receives the Application, and
        // the ranking bid is set after it.
        YFRankListAgent.setDebug(false);
        YFRankListAgent.setInLand(false);

        YFRankListAgent.setUser_geo("us");
        YFRankListAgent.onApplicationCreate(activity.getApplication());
        YFRankListAgent.setRankListBid("com.example.app");

    }

    /**
     * 提交活动内容
     * @param user_id
     * @param activity_id
     * @param room_id
     * @param weight
     * @param extends_info
     * @param sort_score
     */
    private void commitActivityScore(String user_id, final String activity_id, String room_id, int weight, String extends_info, int sort_score) {
        // Replies on the same commitEPAct+activity_id channel that commitRankingScore uses, so the
        // game sees one reply name for either kind of commit; success sends CallbackCode.SUCC's
        // value.
        YFRankListAgent.commitActivityScore(user_id, activity_id, room_id, extends_info, "", weight, 1, sort_score, new JoinActivityCallBack() {
            @Override
            public void onSuccess(String roomId) {
                AdLog.info("=ACT=", activity_id + "提交活动commitActivityScore " + user_id + " 成功" + roomId);
                CocosJsbBridge.backFunc("commitEPAct"+activity_id, CallbackCode.SUCC.getCode());
            }

            @Override
            public void onFailed(int code, String msg) {
                AdLog.info("=ACT=", activity_id + "提交活动commitActivityScore onFailed 失败！" + code + " msg:" + msg);
                CocosJsbBridge.backFunc("commitEPAct"+activity_id, CallbackCode.FAIL.getCode());
            }
        });


    }

    /**
     *固定排行榜提交排行信息
     * @param user_id
     * @param activity_id
     * @param list
     * @param extends_info
     */
    private void commitRankingScore(String user_id, final String activity_id, List list, String extends_info) {
        // The agent call takes activity_id before user_id here, the reverse of
        // commitActivityScore.
        YFRankListAgent.commitRankingScore(activity_id, user_id, list, extends_info, new CommitCallBack() {
            @Override
            public void onSuccess() {
                AdLog.info("=ACT=", activity_id + "提交排行榜信息 commitRankingScore 成功" + user_id);
                CocosJsbBridge.backFunc("commitEPAct"+activity_id, CallbackCode.SUCC.getCode());
            }

            @Override
            public void onFailed(int code, String msg) {
                AdLog.info("=ACT=", activity_id + "提交排行榜信息 commitRankingScore onFailed 失败！" + code + " msg:" + msg);
                CocosJsbBridge.backFunc("commitEPAct"+activity_id, CallbackCode.FAIL.getCode());
            }
        });
    }





    /**
     * 查询活动房间
     * @param activity_id
     * @param room_id
     */
    private void fetchActivityRooms(final String activity_id, String room_id) {
        YFRankListAgent.fetchActivityRoom(activity_id, room_id, new FetchActivityRoomCallBack() {
            @Override
            public void onSuccess(List<ActivtyRoomInfo> list) {
                // Each room entry is appended as |user_id#extends_info; for example, entries
                // (u1,a) and (u2,b) build "|u1#a|u2#b".
                String backStr = "";
                for (ActivtyRoomInfo info : list) {
                    String user_id = info.getUser_id();
                    String extendsInfo = info.getExtends_info();
                    backStr = backStr+"|"+user_id+"#"+extendsInfo;

                    AdLog.info("=ACT=", activity_id + "查询活动房间信息成功 user_id:" + user_id + " extends_info:" + extendsInfo);
                }
                // substring(1) drops the leading separator and gives "u1#a|u2#b". An empty list
                // sends an empty string rather than the failure value.
                CocosJsbBridge.backFunc("fetchEPAct"+activity_id, backStr.isEmpty() ? backStr : backStr.substring(1));
            }

            @Override
            public void onFailed(int code, String msg) {

                AdLog.info("=ACT=",activity_id +" 查询活动房间 onFailed code" + code + " msg:" + msg);
                CocosJsbBridge.backFunc("fetchEPAct"+activity_id, CallbackCode.FAIL.getCode());
            }
        });

    }

    /**
     * 获取固定排行榜
     * @param ranking_id
     * @param start_position
     * @param fixed_ranking_num
     */
    private void fetchFixedRanking(final String ranking_id, int start_position, int fixed_ranking_num) {
        YFRankListAgent.fetchRanking(ranking_id, start_position, fixed_ranking_num, new FetchRankingCallBack() {
            @Override
            public void onSuccess(List<RankingInfo> list) {
                AdLog.info("=ACT=", ranking_id + " 查询固定榜单 成功：" + list);
                // Uses the same entry format as fetchActivityRooms but replies on
                // fetchRanking+ranking_id, and entries are not logged one by one.
                String backStr = "";
                for (RankingInfo info : list) {
                    String user_id = info.getUser_id();
                    String extendsInfo = info.getExtends_info();
                    backStr = backStr+"|"+user_id+"#"+extendsInfo;

                }
                CocosJsbBridge.backFunc("fetchRanking"+ranking_id, backStr.isEmpty() ? backStr : backStr.substring(1));
            }

            @Override
            public void onFailed(int code, String msg) {
                AdLog.info("=ACT=", ranking_id + " 查询固定榜单 onFailed code" + code + " msg:" + msg);
                CocosJsbBridge.backFunc("fetchRanking"+ranking_id, CallbackCode.FAIL.getCode());
            }
        });
    }



    /**
     * 加入活动,获取加入活动房间id
     * @param user_id
     * @param activity_id
     * @param count_limit
     * @param end_time
     * @param extends_info
     */
    private void joinActivity(String user_id, final String activity_id, int count_limit, long end_time, String extends_info) {
        AdLog.info("=ACT=", user_id + "-joinActivity-添加活动信息获取加入的房间id: " + activity_id);
        // On success, the room id goes to the game unchanged on joinEPAct+activity_id.
        YFRankListAgent.joinActivity(user_id, activity_id, count_limit, end_time, 1, "", extends_info, 0, 0L, new JoinActivityCallBack() {
            @Override
            public void onSuccess(String roomId) {
                AdLog.info("=ACT=",activity_id +" -joinActivity 用户加入活动成功，对应房间 room_id:" + roomId);
                CocosJsbBridge.backFunc("joinEPAct"+activity_id, roomId);
            }

            @Override
            public void onFailed(int code, String msg) {
                AdLog.info("=ACT=", activity_id + " -joinActivity onFailed code" + code + " msg:" + msg);
                CocosJsbBridge.backFunc("joinEPAct"+activity_id, CallbackCode.FAIL.getCode());
            }
        });
    }


    //====收到ccc消息==========================================================


    /**
     * 提交玩家EP活动
     * */
    public void onCommitActivity(String msg){
        AdLog.info("=ACT=","收到来自ccc提交本玩家EP活动内容:" + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String activity_id = jsonObject.getString("activity_id");//活动id
            // The match against the two fixed ids is exact and case-sensitive, so "allWin" takes
            // the ranking path and "allwin" does not. On the other path, score is read twice and
            // passed both as weight and as sort_score.
            if(Arrays.asList(rankingActivityIds).contains(activity_id)){
                //固定排行榜
                List list = new ArrayList();
                int score = jsonObject.getInt("score");//用户分数
                // The fixed ranking takes its score as a one-element list, at index 0.
                list.add(0, score);
                commitRankingScore(jsonObject.getString("user_id"), activity_id, list, jsonObject.getString("extends_info"));
            }else{
                //活动排行榜
                //房间id room_id,从加入活动回调中获取
                //score 用来排序的字段
                //extends_info扩展数据

                commitActivityScore(jsonObject.getString("user_id"), activity_id, jsonObject.getString("room_id"), jsonObject.getInt("score"), jsonObject.getString("extends_info"), jsonObject.getInt("score"));
            }
        } catch (JSONException e) {
            // A missing key or a malformed message ends here: the trace is printed and no backFunc
            // reply is sent, so the game gets no answer.
            e.printStackTrace();
        }
    }

    /**
     * 查询展示EP活动
     * */
    public void onFetchActivityRooms(String msg){
        AdLog.info("=ACT=","收到来自ccc查询展示EP活动:" + msg);

        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Both activity_id and room_id are required; getString throws JSONException when
            // either is absent.
            fetchActivityRooms(jsonObject.getString("activity_id"),jsonObject.getString("room_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    public void onFetchRanking(String msg){
        AdLog.info("=ACT=","收到来自ccc 查询固定榜单:" + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The message's start becomes start_position and its end becomes fixed_ranking_num,
            // both passed unchanged.
            fetchFixedRanking(jsonObject.getString("activity_id"), jsonObject.getInt("start"), jsonObject.getInt("end"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onJoinActivity(String msg){
        AdLog.info("=ACT=","收到来自ccc请求加入EP活动:" + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String extendsInfo = "join";
            // extends_info defaults to "join" when the key is absent or explicitly null, so the
            // agent always receives a non-null string.
            if(jsonObject.has("extends_info") && !jsonObject.isNull("extends_info")){
                extendsInfo = jsonObject.getString("extends_info");
            }
            // weight is passed as count_limit, and end_time is read as a long, so values beyond
            // int range are kept.
            joinActivity(jsonObject.getString("user_id"), jsonObject.getString("activity_id"), jsonObject.getInt("weight"), jsonObject.getLong("end_time"), extendsInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
