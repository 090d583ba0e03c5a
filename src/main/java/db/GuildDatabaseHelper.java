/*
 * The guild chat database, one for the app: the Message table that MessageDao reads and writes,
 * one row per message and user (mid and userid together are unique).
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GuildDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "guild_chat.db";
    private static final int VERSION = 1;
    private static GuildDatabaseHelper instance;

    private GuildDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized GuildDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GuildDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Message ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "mid TEXT, fid TEXT, tid TEXT, content TEXT, "
                + "msgtype INTEGER, msgstate INTEGER, ctime INTEGER, "
                + "userid TEXT, guildid TEXT, "
                + "UNIQUE (mid, userid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema so far
    }
}
