/*
 * Stores and reads chat messages, users and activities in the app's local database, and turns
 * encoded chat messages into display text. Inserts, deletes, isNewUser and queryActivityName go
 * through the ContentResolver on the Users, Activities and Messages URIs. The other reads and the
 * tag update run SQL directly on database handles. The helper, resolver and database handle are
 * static and set by the first constructor call. getMessage reads one page of a conversation and
 * starts AnalyzeMsgTask, which decodes each row in the background through the lookup methods
 * below, then refills the caller's list and signals the handler given to setHandler.
 */
package so.zudui.database;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import so.zudui.constants.HandlerConditions;
import so.zudui.entity.ChatMsg;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.MessageChat;
import so.zudui.entity.MessagePageMsg;
import so.zudui.entity.User;
import so.zudui.messagebox.ChatPage;
import so.zudui.util.DistanceUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.webservice.WebServiceUtil;

public class MessageUtil {
    /**
     * Static, so the first constructor call fills it and every later MessageUtil shares it, as it
     * does resolver and db; all three come from the first Context passed in.
     */
    private static DatabaseOpenHelper databaseOpenHelper;
    private static ContentResolver resolver;
    /**
     * Handle from getReadableDatabase, used for every raw SELECT here; clearUnreadCount opens a
     * writable handle of its own.
     */
    private static SQLiteDatabase db;
    /**
     * Per-instance context, used by AnalyzeMsgTask to build its progress dialog.
     */
    private Context context;
    /**
     * Receives the message an AnalyzeMsgTask sends when it finishes; null until setHandler is
     * called.
     */
    private Handler handler;

    public MessageUtil(Context context) {

        this.context = context;

        // Each lookup runs only while its static is still null, so Contexts passed to later
        // constructor calls do not change the shared resolver or database.
        if (databaseOpenHelper == null) {
            databaseOpenHelper = DatabaseOpenHelper.getInstance(context);
        }

        if(resolver == null) {
            resolver = context.getContentResolver();
        }

        if(db == null) {
            db = databaseOpenHelper.getReadableDatabase();
        }
    }

    /**
     * insert user to sql
     * @param user
     */
    public void insertUserInfo(User user) {

        // Column keys must match the Users table; nothing here checks for an existing uid, and
        // isNewUser is the lookup that tells whether one is already stored.
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("uid", user.getUid());
        values.put("uname", user.getUname());
        values.put("upicurl", user.getUpicUrl());
        values.put("sex", user.getSex());
        values.put("city", user.getCity());
        values.put("score", user.getScore());
        values.put("devtoken", user.getDevtoken());
        values.put("longitude", user.getLongitude());
        values.put("latitude", user.getLatitude());
        values.put("friend_ids", user.getFriendIds());
        values.put("bgimage", user.getBgimage());
        values.put("showimages", user.getShowImages());

        resolver.insert(Users.CONTENT_URI, values);
    }

    /**
     * insert activity to sql
     * @param activity
     */
    public void insertActivity(so.zudui.entity.Activities.Activity activity) {

        // Activity fields go into the Activities table under these column keys; as with
        // insertUserInfo, nothing checks for an existing id first.
        ContentValues values = new ContentValues();
        values.put("id", activity.getId());
        values.put("name", activity.getName());
        values.put("shopname", activity.getShopName());
        values.put("address", activity.getAddress());
        values.put("starttime", activity.getStartTime());
        values.put("shoptel", activity.getShoptel());
        values.put("pre_number", activity.getPreNumber());
        values.put("activity_type", activity.getActivityType());
        values.put("introduce", activity.getIntroduce());
        values.put("longitude", activity.getLongitude());
        values.put("latitude", activity.getLatitude());
        values.put("create_user_uid", activity.getCreateUserUid());
        values.put("join_user_id", activity.getJoinUserId());

        resolver.insert(Activities.CONTENT_URI, values);
    }

    /**
     * check isNew user
     * @param user
     * @return
     */
    public boolean isNewUser(User user) {
        // Only uid is projected because the answer depends on the row count alone.
        String[] projection = new String[] { "uid" };
        String selection = "uid" + "=?";
        String[] selectionArgs = new String[] {user.getUid()};
        Cursor cursor = resolver.query(Users.CONTENT_URI, projection, selection, selectionArgs, null);
        boolean isNew = false;
        // Zero rows means new; any positive count, duplicates included, means the user is already
        // stored.
        if(cursor.getCount() == 0) {
            cursor.close();
            isNew = true;
        } else {
            cursor.close();
            isNew = false;
        }

        return isNew;
    }

    /**
     * query activity name
     * @param activityId
     * @return
     */
    public String queryActivityName(String activityId) {
        String[] projection = new String[] {"name"};
        String selection = "id" + "=?";
        String[] selectionArgs = new String[] {activityId};

        String name = "";
        System.out.println("name +"+activityId);

        Cursor cursor = resolver.query(Activities.CONTENT_URI, projection, selection, selectionArgs, null);
        // On an empty cursor moveToFirst leaves it past the end, so the loop is skipped and the
        // empty string is returned; with several matching rows the last row's name wins.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.moveToNext();
        }
        cursor.close();

        return name;
    }

    /**
     * add message to sql
     * @param message
     */
    public void addNewMessage (MessageChat message) {

        // Tag is stored as passed; clearUnreadCount later sets it to 1 for a whole conversation,
        // and getMessage orders rows by date, then id.
        ContentValues values = new ContentValues();
        values.put(Messages.FROM_ID, message.getFromId());
        values.put(Messages.TO_ID, message.getToId());
        values.put(Messages.CONTENT, message.getContent());
        values.put(Messages.DATE, message.getDate());
        values.put(Messages.TYPE, message.getType());
        values.put(Messages.TAG, message.getTag());

        resolver.insert(Messages.CONTENT_URI, values);
    }

    /**
     * delete approve message with the given content sent by the given user
     * @param msgContent
     * @param uid
     */
    public void deleteApproveMessage (String msgContent, String uid) {

        // Content and sender must both match exactly; every matching row is removed, so repeated
        // copies of the same message are deleted together.
        String selection = Messages.CONTENT + "=? and " + Messages.FROM_ID + "=?";
        String[] selectionArgs = new String[] {msgContent, uid};

        resolver.delete(Messages.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * delete chat between two users
     * @param fromId
     * @param toId
     */
    public void deleteChat(String fromId, String toId) {

        // Covers both directions: with args fromId, toId, fromId, toId the first group matches
        // from_id = toId and to_id = fromId, and the second matches from_id = fromId and to_id =
        // toId.
        String selection = "( " +Messages.TO_ID + "=? and "+Messages.FROM_ID+"=? ) or ( " +Messages.FROM_ID + "=? and "+Messages.TO_ID+"=? )";
        String[] args = new String[] {fromId, toId, fromId, toId};

        resolver.delete(Messages.CONTENT_URI, selection, args);
    }


    /**
     * get message number
     * @param fromId
     * @param toId
     * @return
     */
    public int getMessageNum(String fromId, String toId) {

        // Same conversation filter as getMessage but without LIMIT; only getCount is used, so the
        // selected columns and ORDER BY do not change the result.
        String sqlString = "select content, date, type, to_id, from_id from " + Messages.TABLE_NAME
                                       + " where ( from_id = ?"
                                       + " and to_id = ?"
                                       + " ) or ( from_id = ?"
                                       + " and to_id = ? ) order by date asc, id asc";


        // Args bind from_id = fromId and to_id = toId, or the reverse; String.valueOf turns a null
        // id into the text "null" rather than a null argument.
        Cursor cursor = db.rawQuery(sqlString, new String[] {String.valueOf(fromId), String.valueOf(toId),
                String.valueOf(toId), String.valueOf(fromId)});
        int msgNum = cursor.getCount();

        cursor.close();

        return msgNum;
    }

    /**
     * query chat messages of two users(from and to)
     *
     * @param fromId
     * @param toId
     * @param startIndex	the current begin chatMessage index with chatId and myId
     * @param endIndex the cureent end chatMessage with chatId and myId
     * @param chatMessagesList
     */
    public void getMessage (String fromId, String toId, int startIndex, int endIndex, List<ChatMsg> chatMessagesList) {
        // The raw rows go into a list of this call's own. The caller's list is swapped for the
        // analyzed messages only when AnalyzeMsgTask finishes. setHandler must have been called
        // before this, because the task posts to the handler when done.
        List<ChatMsg> rows = new ArrayList<ChatMsg>();

        // SQLite reads LIMIT a, b as offset a and count b, so endIndex acts as a row count, not an
        // end position: startIndex 20 and endIndex 10 return the 21st to 30th messages in
        // date-then-id order. Both are ints written into the SQL text, while the ids are bound.
        String sqlString = "select content, date, type, to_id, from_id from " + Messages.TABLE_NAME
                                       + " where ( from_id = ?"
                                       + " and to_id = ?"
                                       + " ) or ( from_id = ?"
                                       + " and to_id = ? ) order by date asc, id asc "
                                       + " LIMIT " + startIndex
                                       + ", " + endIndex + "  ";

        Cursor cursor = db.rawQuery(sqlString, new String[] {String.valueOf(fromId), String.valueOf(toId),
                String.valueOf(toId), String.valueOf(fromId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String fromid  = cursor.getString(cursor.getColumnIndex(Messages.FROM_ID));
            String to_id   = cursor.getString(cursor.getColumnIndex(Messages.TO_ID));
            String content = cursor.getString(cursor.getColumnIndex(Messages.CONTENT));
            int date_int = cursor.getInt(cursor.getColumnIndex(Messages.DATE));

            ChatMsg chatMsg;
            // Direction depends only on to_id: rows addressed to the main user are IN and all
            // others OUT, so EntityTableUtil.getMainUser must return a user before this runs.
            if(to_id.equals(EntityTableUtil.getMainUser().getUid())) {
                chatMsg = new ChatMsg(fromid, content, date_int+"", "IN");
            } else {
                chatMsg = new ChatMsg(fromid, content, date_int+"", "OUT");
            }

            rows.add(chatMsg);
            cursor.moveToNext();
        }

        // Both lists go in as varargs: params[0] is the raw page and params[1] the caller's list
        // to refill.
        AnalyzeMsgTask analyzeMsgTask = new AnalyzeMsgTask();
        analyzeMsgTask.execute(rows, chatMessagesList);

        // The task works on the ChatMsg objects already built, not on the cursor, so closing it
        // after execute does not affect the analysis.
        cursor.close();
    }


    /**
     * query users together with their last chat content
     * @param sqlString
     * @param chatUsersList
     */
    public void queryUserBySqlAndLastChatContent(String sqlString, List<User> chatUsersList) {
        // Cleared first, so the list ends up with only this query's rows. The caller's SQL must
        // return columns named uid, devtoken, upicurl, sex, score, latitude, longitude, uname,
        // bgImage and content, because each is looked up by name; rows keep the order that SQL
        // gives.
        chatUsersList.clear();

        Cursor cursor = db.rawQuery(sqlString, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            String uid      = cursor.getString(cursor.getColumnIndex("uid"));
            String devtoken = cursor.getString(cursor.getColumnIndex("devtoken"));
            String upicurl  = cursor.getString(cursor.getColumnIndex("upicurl"));
            int    sex      = cursor.getInt(cursor.getColumnIndex("sex"));
            int    score    = cursor.getInt(cursor.getColumnIndex("score"));
            float  latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
            float  longitude= cursor.getFloat(cursor.getColumnIndex("longitude"));
            String uname    = cursor.getString(cursor.getColumnIndex("uname"));
            String bgImage  = cursor.getString(cursor.getColumnIndex("bgImage"));
            String content  = cursor.getString(cursor.getColumnIndex("content"));

            User user = new User();
            user.setUid(uid);
            user.setDevtoken(devtoken);
            user.setUpicUrl(upicurl);
            user.setSex(sex);
            user.setScore(score);
            user.setLatitude(latitude);
            user.setLongitude(longitude);
            user.setUname(uname);
            user.setBgimage(bgImage);
            user.setLastChatcontent(content);

            chatUsersList.add(user);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * query user's pic url
     * @param uid
     * @return
     */
    public String queryUserPicByUid (String uid) {

        String avatarUrl = "";

        // Empty string when no row has this uid; with several rows the last one's url is returned.
        Cursor cursor = db.rawQuery("select upicurl from UserTbl where uid = ?", new String[] {String.valueOf(uid)});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            avatarUrl = cursor.getString(cursor.getColumnIndex("upicurl"));
            cursor.moveToNext();
        }
        cursor.close();

        return avatarUrl;
    }

    /**
     * set the unread message num of the given chat message
     * @param sqlString
     * @param chatMessage
     */
    public void queryUnreadChatMessage(String sqlString, MessagePageMsg chatMessage) {

        // The caller's SQL must yield a column named count. With no rows the unread number is left
        // as it was; with several, the last row's value is kept.
        Cursor cursor = db.rawQuery(sqlString, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            int count = cursor.getInt(cursor.getColumnIndex("count"));

            chatMessage.setUnreadNum(count);

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * operate message tag in sqlite
     * @param chatId
     * @param myId
     */
    public void clearUnreadCount(String chatId, String myId) {
        // The local variable shadows the static readable handle so that the update runs on a
        // writable one. Tag becomes 1 on every message between chatId and myId, in either
        // direction.
        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
        String sqlString = "update " + Messages.TABLE_NAME + " set " + Messages.TAG + " = 1 where ( from_id = ?"
                + " and to_id = ?) or ( from_id = ? and to_id = ?)";

        db.execSQL(sqlString, new Object[] {String.valueOf(chatId), String.valueOf(myId),
                String.valueOf(myId), String.valueOf(chatId)});
    }

    /**
     * Must be called before getMessage: onPostExecute sends its message to this handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    //*****************************for msg analyze***********************************************************************************

    /**
     * query Activity by activityId
     * @param msgContent
     * @return
     */
    public so.zudui.entity.Activities.Activity queryActivityNameOrCheckIt(String msgContent) {
        // Splitting on "-]" leaves the text after the first marker at index 1:
        // "[-invite_activity-]42" gives "[-invite_activity" and "42", so the id is 42. A
        // non-numeric tail throws NumberFormatException, and text with no "-]" throws
        // ArrayIndexOutOfBoundsException.
        String[] tempArray = msgContent.split("-]");

        int activityId = Integer.parseInt(tempArray[1]);

        WebServiceUtil webServiceUtil = new WebServiceUtil();
        so.zudui.entity.Activities.Activity activity = webServiceUtil.queryActivityByID(activityId);

        return activity;
    }

    /**
     * query User by userId
     * @param msgContent
     * @return
     */
    public User queryUserAndMsg(String msgContent) {
        // Splitting on "-" puts the uid at index 2 and the leave message id at index 4:
        // "[-messagereplay-u1-x-7" gives "[", "messagereplay", "u1", "x", "7", so uid u1 and id 7,
        // with index 3 unused.
        String[] tempArray = msgContent.split("-");
        String uid = tempArray[2];
        int msgId = Integer.parseInt(tempArray[4]);
        WebServiceUtil webServiceUtil = new WebServiceUtil();

        // The notified leave message is reset before queryLeaveMsgById, so a value from an earlier
        // message is not carried into this one; AnalyzeMsgTask reads it right after this call
        // returns.
        EntityTableUtil.setNotifiedLeaveMsg(null);
        webServiceUtil.queryLeaveMsgById(msgId);
        User user = webServiceUtil.queryUser(uid);

        return user;
    }

    /**
     * query userName
     * @param msgContent
     * @return
     */
    public String queryUserName(String msgContent) {
        // Same layout as queryUserAndMsg: the uid is the third "-"-separated part.
        String[] tempArray = msgContent.split("-");
        String uid = tempArray[2];
        WebServiceUtil webServiceUtil = new WebServiceUtil();

        User user = webServiceUtil.queryUser(uid);
        if(user == null)
            return null;

        // String.valueOf turns a null uname into the text "null"; only a user not found gives null.
        String userName = String.valueOf(user.getUname());

        return userName;
    }

    /**
     * query Activity by activityId
     * @param msgContent
     * @return
     */
    public so.zudui.entity.Activities.Activity queryActivity(String msgContent) {
        // The activity id is the fifth "-"-separated part: "[-activitycomment-u1-x-5" splits into
        // "[", "activitycomment", "u1", "x", "5", which gives id 5.
        String[] tempArray = msgContent.split("-");

        int activityId = Integer.parseInt(tempArray[4]);

        WebServiceUtil webServiceUtil = new WebServiceUtil();
        so.zudui.entity.Activities.Activity activity = webServiceUtil.queryActivityByID(activityId);

        return activity;
    }

    /**
     * query Activity by activityId for unapproved activity_reply
     * @param msgContent
     * @return
     */
    public so.zudui.entity.Activities.Activity queryActivityForUnapprove(String msgContent) {
        // Underscore layout: "applywithoutapprove_12_t" gives id 12 from index 1.
        String[] tempArray = msgContent.split("_");

        int activityId = Integer.parseInt(tempArray[1]);

        WebServiceUtil webServiceUtil = new WebServiceUtil();
        so.zudui.entity.Activities.Activity activity = webServiceUtil.queryActivityByID(activityId);

        return activity;
    }

    /**
     * query Tel ReplyAply for unapproved activity_reply
     * @param msgContent
     * @return
     */
    public String queryTelForUnapprove(String msgContent) {
        String[] tempArray = msgContent.split("_");

        String tel = "";

        // split drops trailing empty parts, so both "applywithoutapprove_12" and
        // "applywithoutapprove_12_" leave tel empty, which AnalyzeMsgTask reads as no phone.
        try {tel = tempArray[2];} catch (ArrayIndexOutOfBoundsException e) {}

        return tel;
    }

    /**
     * distance to the location in the message and score of the user
     * @param msgContent
     * @param userId
     * @return String[]{distance, score};
     */
    public String[] getDistanceAndScore(String msgContent, String userId) {
        String[] result = new String[2];

        //get longitude and latitude from msg_content
        String[] tempArray = msgContent.split("-]")[1].split("\\|");

        double longitude = Double.parseDouble(tempArray[0]);
        double latitude = Double.parseDouble(tempArray[1]);

        // calculate the distance
        DistanceUtil distanceUtil = new DistanceUtil();
        // getDistance takes latitude first, the reverse of the order in the message.
        String distance = distanceUtil.getDistance(latitude, longitude);

        //query user to get score
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        User user = webServiceUtil.queryUser(userId);
        // Stays empty when the user is not found, so the shown score is then blank.
        String score = "";
        if(user != null)
            score = String.valueOf(user.getScore());

        result[0] = distance;
        result[1] = score;
        return result;
    }

    /**
     * distance to the location in the message and the tel in it
     * @param msgContent
     * @return String[0]:distance; String[1]:tel
     */
    public String[] getDistanceAndTel(String msgContent) {
        String[] result = new String[2];

        //get longitude, latitude and tel from msg_content
        String[] tempArray = msgContent.split("-]")[1].split("\\|");

        double longitude = Double.parseDouble(tempArray[0]);
        double latitude = Double.parseDouble(tempArray[1]);

        String tel = tempArray[2];

        // calculate the distance
        DistanceUtil distanceUtil = new DistanceUtil();
        String distance = distanceUtil.getDistance(latitude, longitude);

        result[0] = distance;
        result[1] = tel;

        return result;
    }

    /**
     * getTelUserApplyInfo
     * @param msgContent
     * @param telUserApplyInfo filled with gender, activity name, tel and pronoun
     * @return
     */
    public so.zudui.entity.Activities.Activity getTelUserApplyInfo (String msgContent, String[] telUserApplyInfo) {
        // Underscore layout read at fixed indexes: 1 is the activity id, 3 the phone, 5 the gender
        // code, while 0, 2 and 4 are not read. telUserApplyInfo needs at least four slots: 0 for
        // the gender word, 1 the activity name, 2 the phone, 3 the pronoun.
        String[] temp = msgContent.split("_");

        String tel = temp[3];
        String gender;
        int genderInt = Integer.parseInt(temp[5]);
        // Only code 1 picks the male words; every other value, 0 included, picks the female ones.
        if(genderInt == 1) {
            gender = "男生";
            telUserApplyInfo[3] = "他";
        } else {
            gender = "女生";
            telUserApplyInfo[3] = "她";
        }

        int activityId = Integer.parseInt(temp[1]);
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        so.zudui.entity.Activities.Activity activity = webServiceUtil.queryActivityByID(activityId);

        telUserApplyInfo[0] = gender;

        // A null activity from the lookup still fills slot 1, with a generic fallback word in
        // place of the name.
        if(activity != null) {
            telUserApplyInfo[1] = activity.getName();
        } else {
            telUserApplyInfo[1] = "聚会";
        }

        telUserApplyInfo[2] = tel;

        return activity;
    }

    /**
     * AsyncTask to analyze message
     */
    private class AnalyzeMsgTask extends AsyncTask<List<ChatMsg>, Void, Void> {

        /**
         * Filled in doInBackground and copied into chatMsgList only in onPostExecute, so the
         * caller's list is changed only on the UI thread.
         */
        List<ChatMsg> analyzedChatMsgList = new ArrayList<ChatMsg>();
        /**
         * The caller's list, taken from params[1]; the background code only stores the reference,
         * and onPostExecute refills it.
         */
        List<ChatMsg> chatMsgList = null;

        /**
         * Created only when ChatPage is off screen and null otherwise, which onPostExecute checks
         * before dismissing.
         */
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // While ChatPage.ON_SCREEN is true, the task runs with no dialog and leaves the list
            // view as it is.
            if(ChatPage.ON_SCREEN == false) {
                if (ChatPage.chatMsgsPtrListView != null) {
                    ChatPage.chatMsgsPtrListView.setVisibility(View.GONE);
                }

                progressDialog = new ProgressDialogUtil(context).getProgressDialog("载入中..");

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(false) does not interrupt the lookups. Once cancelled,
                        // onCancelled runs instead of onPostExecute, so the caller's list keeps
                        // what it had and the handler gets no message.
                        AnalyzeMsgTask.this.cancel(false);
                    }
                });

                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(List<ChatMsg>... params) {

            analyzedChatMsgList.clear();
            chatMsgList = params[1];

            for(int i=0; i<params[0].size(); i++) {
                ChatMsg chatMsg = params[0].get(i);

                // new String(null) throws, so each ChatMsg must carry a non-null text, user id,
                // date and direction.
                String msgTemp      = new String(chatMsg.getMsg());
                String userIdTemp   = new String(chatMsg.getUserId());
                String dateTemp     = new String(chatMsg.getDate());
                String fromTemp     = new String(chatMsg.getFrom());

                // Starts as the raw text, so a message with no known prefix, or a branch that
                // leaves it alone after a failed lookup, is shown as received.
                String analyzedMsg = new String (msgTemp);
                so.zudui.entity.Activities.Activity activity = null;
                LeaveMessage leaveMsg = null;

                // The two approve markers skip all decoding and keep their raw text with no
                // activity. No tested prefix begins another (for example
                // "[-activitycommentreplay-" does not start with "[-activitycomment-"), so the
                // order of the tests does not decide the branch.
                if(!(msgTemp.startsWith("[-approve_activity-]") || msgTemp.startsWith("[-approve_tel_activity-]"))) {

                    if(msgTemp.startsWith("applywithoutapprove")) {

                        // Both helpers split on "_"; a null activity replaces the text with a
                        // fixed fallback, whatever the phone part holds.
                        activity = queryActivityForUnapprove(msgTemp);
                        String tel = queryTelForUnapprove(msgTemp);
                        if(activity != null) {
                            if(tel.equals("")) {
                                analyzedMsg =  "我参与了您的" + activity.getName() + "活动";
                            } else {
                                analyzedMsg =  "我参与了您的" + activity.getName() + "活动, 我的电话:" + tel;
                            }
                        } else {
                            analyzedMsg = "此活动已经被取消";
                        }

                    } else if(msgTemp.startsWith("[-invite_activity-]")) {

                        // These three branches share queryActivityNameOrCheckIt, which reads the
                        // id after "-]", and each falls back to a text without the activity name
                        // when the lookup returns null.
                        activity = queryActivityNameOrCheckIt(msgTemp);
                        if(activity != null) {
                            analyzedMsg =  "我发布了一个"+ activity.getName() + "活动,有兴趣的话请申请参与哦，随时m我";
                        } else {
                            analyzedMsg = "我发布了一个活动,有兴趣的话请申请参与哦，随时m我";
                        }

                    } else if(msgTemp.startsWith("[-approve_activity_agree-]")) {

                        activity = queryActivityNameOrCheckIt(msgTemp);
                        if(activity != null) {
                            analyzedMsg =  "我已经批准了你申请的" + activity.getName() + "活动,请准时参加哦";
                        } else {
                            analyzedMsg = "我已经批准了你申请的活动,请准时参加哦";
                        }

                    } else if(msgTemp.startsWith("[-apply-message-]")) {
                        activity = queryActivityNameOrCheckIt(msgTemp);
                        if(activity != null) {
                            analyzedMsg =  "我申请了您的" + activity.getName()+",望批准";
                        } else {
                            analyzedMsg = "我申请了您的活动,望批准";
                        }

                    } else if(msgTemp.startsWith("[-map_location-]")) {
                        // The row's user id is passed for the score lookup; the position parts
                        // must parse as doubles, or parseDouble throws NumberFormatException.
                        String[] info = getDistanceAndScore(msgTemp, userIdTemp);

                        analyzedMsg =  "我与你的距离："+ info[0] + ", 我的分数：" + info[1] + "分,随时m我";

                    } else if(msgTemp.startsWith("[-map_tel_location-]")) {
                        String[] info = getDistanceAndTel(msgTemp);

                        analyzedMsg = "我与你的距离为" + info[0] + ", 我的电话:" + info[1];
                    } else if(msgTemp.startsWith("[-aid_")) {
                        String[] telUserApplyInfo = new String[4];
                        // Fills the four slots in place; the pronoun in slot 3 appears twice in
                        // the built text.
                        activity = getTelUserApplyInfo(msgTemp,telUserApplyInfo);
                        analyzedMsg =  "一位" + telUserApplyInfo[0] + "通过电话报名申请了您的" + telUserApplyInfo[1] + ", " +telUserApplyInfo[3] + "的联系方式为:" + telUserApplyInfo[2] + ", 请与" + telUserApplyInfo[3] + "联系确认吧";

                    } else if(msgTemp.startsWith("[-messagereplay-")) {
                        // A null user keeps the raw text, yet leaveMsg is still read from
                        // EntityTableUtil, where queryUserAndMsg reset it before its lookup.
                        User user = queryUserAndMsg(msgTemp);

                        if (user != null) {
                            analyzedMsg = user.getUname() + " 评论了你的留言, 点击查看";
                        }
                        leaveMsg = EntityTableUtil.getNotifiedLeaveMsg();
                    } else if(msgTemp.startsWith("[-activitycomment-")) {
                        String userName = queryUserName(msgTemp);
                        activity = queryActivity(msgTemp);

                        // userName is null only when the user is not found (see queryUserName); the
                        // text then stays as received.
                        if(userName != null) {
                            // With the user found but no activity, the fallback text replaces the
                            // message.
                            if (activity != null) {
                                analyzedMsg = userName + " 评论了您发布的" + activity.getName() + ", 点击查看";
                            } else {
                                analyzedMsg = "此活动已经被取消";
                            }
                        }

                    } else if(msgTemp.startsWith("[-activitycommentreplay-")) {

                        String userName = queryUserName(msgTemp);
                        activity = queryActivity(msgTemp);

                        // Unlike the comment branch, a missing activity here keeps the raw text
                        // instead of the fallback.
                        if(userName != null && activity != null) {
                            analyzedMsg = userName + " 评论了您对" + activity.getName() + "活动的留言, 点击查看";
                        }
                    }
                }

                // One output row per input row, in the same order, carrying the activity and leave
                // message found, each null when none.
                ChatMsg analyzedChatMsg = new ChatMsg(userIdTemp, analyzedMsg , dateTemp, fromTemp, activity);
                analyzedChatMsg.setLeaveMsg(leaveMsg);
                analyzedChatMsgList.add(analyzedChatMsg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Made visible in every case, undoing the GONE that onPreExecute may have set.
            if (ChatPage.chatMsgsPtrListView != null) {
                ChatPage.chatMsgsPtrListView.setVisibility(View.VISIBLE);
            }

            // replace the list contents and notify ChatPage's Handler
            chatMsgList.clear();
            // Runs on the UI thread, where onPostExecute is called, so the page is swapped before
            // the handler is told.
            chatMsgList.addAll(analyzedChatMsgList);

            handler.sendEmptyMessage(HandlerConditions.CHAT_PAGE_ANALYZE_MESSAGE);
        }

        @Override
        protected void onCancelled() {
            if (ChatPage.chatMsgsPtrListView != null) {
                ChatPage.chatMsgsPtrListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
