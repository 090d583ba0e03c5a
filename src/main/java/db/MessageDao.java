/*
 * Stores chat messages in an SQLite table named Message and turns its rows back into typed message
 * objects. Every row is keyed by mid and scoped by userid and guildid. readMessage is the single
 * row-to-object converter that the query methods share. saveMessage and saveMessages write rows,
 * and updateMessage rewrites state, time and content. The two help queries rebuild which help
 * requests are still open by adding up the counts carried in response rows. deleteRequestMessages
 * then removes the msgtype 2 and 110 rows whose mid is not on a keep-list, the kind of list
 * getLocalHelpMessagesForFid returns.
 */
package db;

import model.EmoteMessage;
import model.HelpMessage;
import model.ChatMessage;
import model.SystemMessage;
import model.MessageType;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.common.LogUtil;
import util.AppLogger;
import util.Logger;

/**
 * Both database handles come from one helper in the constructor and are shared by every method, so
 * all transactions here run on writeDb.
 */
public class MessageDao {

    public final String TAG = "[ExampleApp_ExampleModule] MessageDaoGa ";
    public GuildDatabaseHelper dbHelper;
    /**
     * findMessage uses these as its projection, and readMessage looks every column up by name, so
     * their order here does not matter.
     */
    public final String[] columns = {"id", "mid", "fid", "tid", "content", "msgtype", "msgstate", "ctime", "userid", "guildid"};

    public Context context;
    public SQLiteDatabase readDb;
    public SQLiteDatabase writeDb;

    /**
     * Both handles are opened eagerly, so building a MessageDao already opens the database.
     */
    public MessageDao(Context context) {
        this.context = context;
        this.dbHelper = GuildDatabaseHelper.getInstance(this.context);
        this.readDb = dbHelper.getReadableDatabase();
        this.writeDb = dbHelper.getWritableDatabase();
    }

    /**
     * Keeps the first element seen for each key and drops later ones, so input order is preserved.
     * The key is the hashCode of mid rather than mid itself, and a null mid throws. For example,
     * [A(mid x), B(mid y), C(mid x)] becomes [A, B].
     */
    public static List<ChatMessage> distinctByMid(
        List<ChatMessage> list) {

        Set<Integer> cs = new HashSet<>();

        List<ChatMessage> filteredList = new ArrayList<>();

        for (ChatMessage chatMessage : list) {
            Integer keyExtractor = chatMessage.mid.hashCode();
            if (!cs.contains(keyExtractor)) {
                cs.add(keyExtractor);
                filteredList.add(chatMessage);
            }
        }

        return filteredList;
    }

    /**
     * Expects the cursor to already sit on a row. The msgtype column picks the subclass and how
     * content is parsed. The shared columns are then copied over whatever parsing set, so the row
     * values always win for id, mid, fid, tid, guildId, status and ctime.
     */
    public final ChatMessage readMessage(Cursor cursor) {
        ChatMessage message = null;

        // Unmatched msgtype values fall through to a plain ChatMessage, so message is never null
        // after the chain. APPLY_GUILD and SUPPORT_RESPONSE rows also become plain ChatMessage
        // objects, with type set by hand afterwards.
        int type = cursor.getInt(cursor.getColumnIndex("msgtype"));
        String content = cursor.getString(cursor.getColumnIndex("content"));

        AppLogger.log(TAG+" type: "+type+"; content: "+content);
        //help message
        if (type == MessageType.SUPPORT_REQUEST.getValue()) {
            HelpMessage m = new HelpMessage();
            m.parseContent(content);
            message = m;
        } else if (type == MessageType.SYSTEM.getValue()) {
            SystemMessage m = new SystemMessage();
            m.parseContent(content);
            message = m;
        } else if (type == MessageType.EMOTE.getValue()) {
            EmoteMessage m = new EmoteMessage(content);
            message = m;
        } else if (type == MessageType.APPLY_GUILD.getValue()) {
            ChatMessage m = new ChatMessage(content);
            m.type = MessageType.APPLY_GUILD;
            message = m;
        } else if (type == MessageType.SUPPORT_RESPONSE.getValue()) {
            ChatMessage m = new ChatMessage(content);
            m.type = MessageType.SUPPORT_RESPONSE;
            message = m;
        } else {
            message = new ChatMessage(content);
        }

        // The userid column is read by the query but never copied onto the message.
        message.id = cursor.getInt(cursor.getColumnIndex("id"));
        message.mid = cursor.getString(cursor.getColumnIndex("mid"));
        message.fid = cursor.getString(cursor.getColumnIndex("fid"));
        message.tid = cursor.getString(cursor.getColumnIndex("tid"));
        message.guildId = cursor.getString(cursor.getColumnIndex("guildid"));
        message.status = cursor.getInt(cursor.getColumnIndex("msgstate"));
        message.ctime = cursor.getLong(cursor.getColumnIndex("ctime"));

        return message;
    }

    /**
     * Returns mids to keep for one user and guild. These are the still-open help requests, plus
     * the response rows that point at one of them. expiryMinutes is an expiry window in minutes where 0
     * means no expiry, and currentTime is in milliseconds where 0 or less means now. Errors are
     * logged and never thrown, so the caller always gets a list.
     */
    public List<String> getLocalHelpMessagesForFid(String userId, String guildId, long expiryMinutes, long currentTime){
        List<String> outMessage = new ArrayList<>();
        String sql = "";
        Cursor cursor = null;
        try {
            //获取消息进行分类存储 特殊类型单独切割 按照fid相同，时间最新取一条
            sql = "SELECT m1.* FROM Message AS m1 INNER JOIN ( SELECT fid ,max(ctime) AS ctime FROM Message WHERE userid = ? AND guildid =  ? AND msgtype = 2 GROUP BY fid) AS m2 ON m1.fid = m2.fid AND m1.ctime = m2.ctime WHERE  m1.userid = ?  AND m1.guildid =  ?  AND m1.msgtype = 2 UNION ALL SELECT m2.* FROM Message AS m2 WHERE  m2.userid = ? AND m2.guildid = ? AND m2.msgtype = 110 ";
            Logger.debug("getHelpMessageOnlyFid当前查询数据sql:" + sql);
            // The first half of the query keeps, for each fid, only the msgtype 2 rows whose ctime
            // equals that fid's newest ctime, so ties return several rows. UNION ALL then adds
            // every msgtype 110 row. The six arguments fill the userid/guildid pairs of the
            // subquery, the outer query and the union, in that order.
            cursor = this.readDb.rawQuery(sql, new String[]{userId, guildId, userId, guildId, userId, guildId});
            // Maps a help message mid to the summed count from all responses that name it in their
            // messageId.
            Map<String, Integer> createHelps = new HashMap<>();//存消息id-帮助者总数
            List<ChatMessage> predefineHelps = new ArrayList<>();//暂存帮助消息
            List<ChatMessage> responseHelps = new ArrayList<>();//暂存帮助响应消息
            // Keyed by mid, so each open help request is returned once even when tied rows
            // produced duplicates.
            Map<String, ChatMessage> outResponseHelps = new HashMap<>();//暂存需要返回的帮助消息

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        ChatMessage message = this.readMessage(cursor);
                        if (message instanceof HelpMessage) {
                            // Worked example: expiryMinutes 30 gives 1,800,000 ms. A help message 40
                            // minutes old differs by 2,400,000 ms, which exceeds the window, so it
                            // is skipped.
                            long expiryMs = expiryMinutes * 60000;
                            // The parameter is overwritten at the first help row, so every later
                            // row is measured against the same instant.
                            if (currentTime <= 0) {
                                currentTime = System.currentTimeMillis();
                            }
                            if (currentTime - message.ctime > expiryMs) {
                                // With expiryMinutes 0 the window is 0 ms, so every past message lands
                                // in this branch, and this check keeps it instead of expiring it.
                                if (expiryMinutes != 0) {
                                    // 已过期的帮助消息不处理
                                    continue;
                                }
                                Logger.debug("当前无过期时间 可以添加到消息列表："+message.mid+" currentTime:"+currentTime+" min:"+expiryMinutes);
                            } else {
                                //判断是否满足条件
                                Logger.debug("当前满足条件可以添加到消息列表："+message.mid+" currentTime:"+currentTime+" min:"+expiryMinutes);
                            }
                            predefineHelps.add(message);
                        } else if (message.type == MessageType.SUPPORT_RESPONSE) {//帮助响应
                            String content = message.content;
                            // Response content must be a JSON object. A missing messageId becomes
                            // an empty string and a missing count becomes 0, and counts for the
                            // same messageId are added together.
                            JSONObject jsonObject = new JSONObject(content);
                            String messageId = jsonObject.optString("messageId");
                            int count = jsonObject.optInt("count");
                            responseHelps.add(message);
                            if (!createHelps.containsKey(messageId)) {
                                createHelps.put(messageId, count);
                                Logger.debug("不存在直接添加 消息id:" + messageId + " 被帮助总数：" + count);
                            } else {
                                count += createHelps.get(messageId);
                                createHelps.put(messageId, count);
                                Logger.debug("存在key直接取出并累加 消息id:" + messageId + " 被帮助总数：" + count);
                            }
                        } else {
                            //其它消息不用处理
                            Logger.debug("除110 和2 类型的其他消息："+message.mid);
                        }
                    } catch (Exception e) {
                        // A bad row, such as unparseable JSON, is logged and skipped without
                        // stopping the loop.
                        Logger.error(e.getMessage() + e.getStackTrace());
                    }

                }
            }
            // Second pass: requests are checked only after all responses are tallied, because a
            // response row may come after its request in the cursor.
            int size = predefineHelps.size();
            for (int i = 0; i < size; i++) {
                ChatMessage helpMessage = predefineHelps.get(i);
                if (helpMessage instanceof HelpMessage) {
                    if (createHelps.containsKey(helpMessage.mid)) {
                        // Worked example: received 3, responses 4, requested 5 gives 7, which is
                        // clamped to 5. That equals the request, so the message is dropped below.
                        // With responses 1 it would be 4 and stay open.
                        int helpCount = ((HelpMessage) helpMessage).helpedCount + createHelps.get(helpMessage.mid);
                        //判断是否超过请求 超过则赋值成请求数返回，表示不需要为此消息继续帮助
                        if (helpCount > ((HelpMessage) helpMessage).requestCount) {
                            ((HelpMessage) helpMessage).helpedCount = ((HelpMessage) helpMessage).requestCount;
                        } else {
                            ((HelpMessage) helpMessage).helpedCount = helpCount;
                        }
                    }

                    // Fully answered requests are left out of the keep-list.
                    if (((HelpMessage) helpMessage).helpedCount >= ((HelpMessage) helpMessage).requestCount) {
                        Logger.debug("getLocalHistoryHelpMessageOnlyFid 请求帮助数和收到数一致 获取收到的大于请求数，移除消息" + helpMessage.mid);
                        continue;
                    }

                    //正常放行消息
                    Logger.debug("当前满足条件可以添加到消息列表：" + helpMessage.mid + " currentTime:" + currentTime + " min:" + expiryMinutes + "接收到的帮助数量;" + ((HelpMessage) helpMessage).helpedCount);
                    // The first object for a mid wins, and later ones only log.
                    if (!outResponseHelps.containsKey(helpMessage.mid)) {
                        outResponseHelps.put(helpMessage.mid, helpMessage);
                    } else {
                        Logger.debug("判断帮组数 存在相同的2类型的消息 不处理：" + helpMessage.mid);
                    }
                    continue;
                }
                Logger.debug("当前消息转换失败：" + helpMessage.mid);
            }

            //正常放行消息
            for (int i = 0; i < responseHelps.size(); i++) {
                // Responses are kept only when the request they name is still open. Only responses
                // whose JSON parsed in the first loop are here.
                ChatMessage helpMessage = responseHelps.get(i);
                String content = helpMessage.content;
                JSONObject jsonObject = new JSONObject(content);
                String messageId = jsonObject.optString("messageId");
                jsonObject.optInt("count");
                if (outResponseHelps.containsKey(messageId)) {
                    outMessage.add(helpMessage.mid);
                }
            }
            //分装返回数据
            for (Map.Entry<String, ChatMessage> entry : outResponseHelps.entrySet()) {
                Logger.debug(entry.getKey()+entry.getValue());
                // Open request mids follow all kept response mids, and their relative order
                // follows HashMap iteration.
                outMessage.add(entry.getKey());
            }

            Logger.debug(" 已获取到的不需要删除的消息id数量："+outMessage.size());

        } catch (Exception e) {
            // On any failure the partly built list is still returned after the cursor is closed in
            // finally.
            Logger.error(e.getMessage()+e.getStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return outMessage;
    }

    /**
     * Rewrites only ctime, msgstate and content of the row matching mid and userId in any guild. A
     * HelpMessage has its content rebuilt by buildContent instead of using the stored text. It
     * returns true even when no row matched, and false only when an exception was logged.
     */
    public boolean updateMessage(ChatMessage message, String userId) {
        try {
            writeDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("ctime", message.ctime);
            values.put("msgstate", message.status);
            HelpMessage helpMessage;
            String content = "";
            if (message instanceof HelpMessage) {
                helpMessage = (HelpMessage) message;
                content = helpMessage.buildContent();
            } else {
                content = message.content;
            }

            values.put("content", content);

            // The match ignores guildid, so one mid shared by the same user in two guilds would
            // update both rows.
            writeDb.update("Message", values, "mid = ? and userid=?", new String[]{message.mid, userId});
            writeDb.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            if (writeDb != null) {
                writeDb.endTransaction();
            }
        }
        return false;
    }

    /**
     * Upsert by mid and userId. A found row with a non-empty fid is updated through updateMessage,
     * and otherwise a new row is inserted. updateMessage opens a nested transaction on the same
     * connection, so its change commits only when this outer transaction ends.
     */
    public boolean saveMessage(ChatMessage message, String userId, String guildId) {
        try {
            writeDb.beginTransaction();
            try {
                ChatMessage queryMessage = this.findMessage(message.mid, userId);
                // A stored row with an empty fid does not count as existing, so the insert path
                // runs and may hit the uniqueness constraint.
                if (queryMessage != null && !TextUtils.isEmpty(queryMessage.fid)) {
                    updateMessage(message, userId);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("mid", message.mid);
                    values.put("fid", message.fid);
                    values.put("tid", message.tid);
                    values.put("userid", userId);
                    values.put("guildid", guildId);
                    values.put("content", message.content);
                    values.put("msgtype", message.type.getValue());
                    values.put("msgstate", message.status);
                    values.put("ctime", message.ctime);
                    long result = writeDb.insertOrThrow("Message", null, values);
                    // The row id comes back as a long and is narrowed to int for the message
                    // field.
                    message.id = (int) result;
                }
            } catch (SQLiteConstraintException e) {//抛出约束异常说明值重复
                // A duplicate key is logged and treated as success, so the method still returns
                // true.
                LogUtil.logException(e);
            }
            writeDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            if (writeDb != null) {
                writeDb.endTransaction();
            }
        }
        return false;
    }

    /**
     * Deletes every msgtype 2 and 110 row of the user, in all guilds, whose mid is not in midList.
     * An empty midList yields NOT IN (), which SQLite treats as true, so all such rows of that
     * user are removed.
     */
    public boolean deleteRequestMessages(List<String> midList,String userId) {
        try {
            writeDb.beginTransaction();
            // 构建查询语句 删除不存在的过期的帮助类消息
            String sql = "DELETE FROM Message WHERE userid =   ? AND  msgtype in (2,110) AND mid not in (" + String.join(",", Collections.nCopies(midList.size(), "?")) + ")";
            // Arguments must match placeholder order, with userId first and then one per mid.
            List<String> args = new ArrayList<>();
            args.add(userId);
            args.addAll(midList);

            Logger.debug(" delRequestMsg sql：" + sql);

            // 执行查询
            Cursor cursor = writeDb.rawQuery(sql, args.toArray(new String[0]));
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String mid = cursor.getString(0);
                    Logger.debug("delRequestMsg 帮助消息成功：" + mid);
                }
            }
            if (cursor != null) cursor.close();
            writeDb.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            Logger.error(e.getMessage()+e.getStackTrace());
            return false;
        } finally {
            if (writeDb != null) {
                writeDb.endTransaction();
            }
        }
    }

    /**
     * Batch insert of messages whose mid is not yet stored for userId. Rows already stored are
     * only counted in the log and are left unchanged. It returns false when there was nothing new
     * to insert or when any insert failed.
     */
    public boolean saveMessages(List<ChatMessage> list,String userId,String guildId) {

        try {
            writeDb.beginTransaction();

            // 提取所有消息的mid
            List<String> messageList = new ArrayList<>();
            for (ChatMessage chatMessage : list) {
                messageList.add(chatMessage.mid);
            }
            // Existing mids are looked up in one IN query rather than one query per message.
            List<String> localList = queryExistingMids(messageList,userId);
            List<ChatMessage> updateMsglist = new ArrayList<>();
            List<ChatMessage> saveMsglist = new ArrayList<>();
            // 拿本地已有的消息进行过滤
            for (ChatMessage c : list) {
                // List.contains is a linear scan, so this split is quadratic in the batch size.
                if (localList.contains(c.mid)){
                    updateMsglist.add(c);
                }else {
                    saveMsglist.add(c);
                }
            }

            Logger.debug("localList count:"+localList.size()+"updateMsglist count:"+updateMsglist.size() + " saveMsglist count:"+saveMsglist.size());

            if (saveMsglist.size()>0) {
                List<ContentValues> valuesList = new ArrayList<>();
                for (int i = 0; i < saveMsglist.size(); i++) {
                    ChatMessage message = saveMsglist.get(i);
                    ContentValues values = new ContentValues();
                    values.put("mid", message.mid);
                    values.put("fid", message.fid);
                    values.put("tid", message.tid);
                    values.put("userid", userId);
                    values.put("guildid", guildId);
                    values.put("content", message.content);
                    values.put("msgtype", message.type.getValue());
                    values.put("msgstate", message.status);
                    values.put("ctime", message.ctime);
                    valuesList.add(values);
                }


                for (ContentValues values : valuesList) {
                    // One failing insert throws before setTransactionSuccessful, so endTransaction
                    // rolls back the whole batch.
                    writeDb.insertOrThrow("Message", null, values);
                }
                writeDb.setTransactionSuccessful();
            } else {
                // The finally block still ends the transaction, which commits nothing.
                return false;
            }
        }catch (Exception e){
            Logger.error(e.getMessage()+e.getStackTrace());
            return false;
        } finally {
            if (writeDb != null) {
                writeDb.endTransaction();
            }
        }
        return true;
    }

    /**
     * Returns the first matching row as a typed message, or null when nothing matched or the query
     * failed.
     */
    public ChatMessage findMessage(String messageId, String userId) {
        Cursor cursor = null;
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        try {
            cursor = readDb.query("Message", columns, "mid=? and userid=?", new String[]{messageId, userId}, null, null, null);

            if (cursor.getCount() <= 0) {
                return null;
            }
            messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ChatMessage message = this.readMessage(cursor);
                messageList.add(message);
            }

            // Only the first element is returned, although every matching row is converted.
            return messageList.get(0);
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds the displayable message list for one user and guild. It takes the newest msgtype 2
     * row per fid and every row of any other msgtype. Help requests use the same expiry and
     * response tally as getLocalHelpMessagesForFid. SYSTEM and APPLY_GUILD rows are dropped,
     * response rows are used only for counting, and everything else is returned as is.
     */
    public List<ChatMessage> getHelpMessages(String userId, String guildId, long expiryMinutes, long currentTime) {
        List<ChatMessage> outMessage = new ArrayList<>();
        Cursor cursor = null;
        try {
            //获取消息进行分类存储 特殊类型单独切割 按照fid相同，时间最新取一条
            String sql = "SELECT m1.* FROM Message AS m1 INNER JOIN ( SELECT fid ,max(ctime) AS ctime FROM Message WHERE userid = ? AND guildid =  ? AND msgtype = 2 GROUP BY fid) AS m2 ON m1.fid = m2.fid AND m1.ctime = m2.ctime WHERE  m1.userid = ?  AND m1.guildid =  ?  AND m1.msgtype = 2 UNION ALL SELECT m2.* FROM Message AS m2 WHERE  m2.userid = ? AND m2.guildid = ? AND m2.msgtype != 2 ";
            Logger.debug("getHelpMessageOnlyFid当前查询数据sql:" + sql);
            // Same query as getLocalHelpMessagesForFid except that the union takes every msgtype
            // other than 2, not only 110.
            cursor = this.readDb.rawQuery(sql, new String[]{userId, guildId, userId, guildId, userId, guildId});
            Map<String, Integer> createHelps = new HashMap<>();//存消息id-帮助者总数
            List<ChatMessage> predefineHelps = new ArrayList<>();//暂存帮助消息

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        ChatMessage message = this.readMessage(cursor);
                        if(message instanceof HelpMessage){
                            // expiryMinutes is in minutes, so 10 means 600,000 ms of allowed age. The
                            // same rules for 0 and for a missing currentTime apply here.
                            long expiryMs = expiryMinutes*60000;
                            if(currentTime<=0){
                                currentTime = System.currentTimeMillis();
                            }
                            if(currentTime - message.ctime > expiryMs){
                                if(expiryMinutes != 0){
                                    // 已过期的帮助消息不处理
                                    continue;
                                }
                                Logger.debug("当前无过期时间 可以直接添加到消息列表："+message.mid+" currentTime:"+currentTime+" min:"+expiryMinutes);
                            }else{
                                //判断是否满足条件
                                Logger.debug("当前满足条件可以添加到消息列表："+message.mid+" currentTime:"+currentTime+" min:"+expiryMinutes);
                            }
                            predefineHelps.add(message);
                        }else if (message.type == MessageType.SUPPORT_RESPONSE) {//帮助响应
                            // These counts feed the open-or-closed decision for help messages in
                            // the pass below.
                            String content = message.content;
                            JSONObject jsonObject = new JSONObject(content);
                            String messageId = jsonObject.optString("messageId");
                            int count = jsonObject.optInt("count");
                            if(!createHelps.containsKey(messageId)) {
                                createHelps.put(messageId, count);
                                Logger.debug("不存在直接添加 消息id:"+messageId+" 被帮助总数："+count);
                            }else{
                                count += createHelps.get(messageId);
                                createHelps.put(messageId, count);
                                Logger.debug("存在key直接取出并累加 消息id:"+messageId+" 被帮助总数："+count);
                            }
                        }else if(message.type == MessageType.SYSTEM){
                            //系统消息不处理

                        }else if(message.type == MessageType.APPLY_GUILD){
                            //申请创建公会消息不处理

                        }else{
                            // Messages of any remaining type are added in cursor order, before any
                            // help message.
                            Logger.debug("除110 和2 类型的其他消息："+message.mid+"type:"+message.type);
                            //其它消息直接返回
                            outMessage.add(message);
                        }
                    }catch (Exception e){
                        Logger.error(e.getMessage()+e.getStackTrace());
                    }

                }
            }
            // Help messages are added after all other types. Their final position comes from the
            // sort below, not from this order.
            int size = predefineHelps.size();
            for (int i = 0; i < size; i++) {
                ChatMessage helpMessage = predefineHelps.get(i);
                if(helpMessage instanceof HelpMessage) {
                    if(createHelps.containsKey(helpMessage.mid)){
                        int helpCount = ((HelpMessage) helpMessage).helpedCount + createHelps.get(helpMessage.mid);
                        //判断是否超过请求 超过则赋值成请求数返回，表示不需要为此消息继续帮助
                        if(helpCount>((HelpMessage) helpMessage).requestCount){
                            ((HelpMessage) helpMessage).helpedCount = ((HelpMessage) helpMessage).requestCount;
                        }else {
                            ((HelpMessage) helpMessage).helpedCount = helpCount;
                        }
                    }

                    if(((HelpMessage) helpMessage).helpedCount >= ((HelpMessage) helpMessage).requestCount){
                        Logger.debug("getLocalHistoryHelpMessageOnlyFid 请求帮助数和收到数一致 获取收到的大于请求数，移除消息"+helpMessage.mid);
                        continue;
                    }

                    //正常放行消息
                    Logger.debug("当前满足条件可以添加到消息列表："+helpMessage.mid+" currentTime:"+currentTime+" min:"+expiryMinutes+"接收到的帮助数量;"+((HelpMessage) helpMessage).helpedCount);
                    // helpedCount on the returned object now includes the clamped response
                    // total, but it is not written back to the database.
                    outMessage.add(helpMessage);
                    continue;
                }
                Logger.debug("当前消息转换失败："+helpMessage.mid);
            }

            // Dedup runs before sorting, so the copy kept for a mid is the first one added.
            // Sorting then uses ChatMessage's natural ordering.
            Logger.debug(" 去重之前消息size："+outMessage.size());
            //去重 通过msgid
            outMessage = distinctByMid(outMessage);
            //排序
            Collections.sort(outMessage);
            Logger.debug(" 已处理好的所有消息："+outMessage.size());

        } catch (Exception e) {
            Logger.error(e.getMessage()+e.getStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return outMessage;
    }

    /**
     * Returns which of the given mids already have a row for userId in any guild. It returns an
     * empty list when none match, when midList is empty, or when the query fails.
     */
    public List<String> queryExistingMids(List<String> midList,String userId) {
        List<String> existingMids = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 构建查询语句
            String sql = "SELECT mid FROM Message WHERE mid in (" + String.join(",", Collections.nCopies(midList.size(), "?")) + ") and userid = ?";
            // Placeholders come first for the mids, with userId last to match the trailing userid
            // clause.
            List<String> args = new ArrayList<>(midList);
            args.add(userId);

            Logger.debug(" getMessageMid sql：" + sql);

            // 执行查询
            cursor = readDb.rawQuery(sql, args.toArray(new String[0]));
            // An empty result returns early, and finally still closes the cursor.
            if (cursor.getCount() <= 0) {
                return existingMids;
            }
            while (cursor.moveToNext()) {
                // 获取查询结果中的mid值，并添加到已存在的mid集合中
                try {
                    // A failure reading one row is logged and that mid is skipped, so the rest are
                    // still collected.
                    String mid = cursor.getString(cursor.getColumnIndex("mid"));
                    existingMids.add(mid);
                }catch (Exception e){
                    AppLogger.error(e);
                }

            }
        }catch (Exception e){
            LogUtil.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return existingMids;
    }

}
