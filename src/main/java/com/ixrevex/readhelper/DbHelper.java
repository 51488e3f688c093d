/*
 * Stores and queries a reader app's local SQLite data through one SQLiteOpenHelper: cached online
 * books and their chapters, shelf entries for online books and local files, bookmarks, per-file
 * catalogue text and download counters. Callers normally get the shared helper from Instance and
 * then call the read or write methods, each of which opens the database itself. Every method that
 * reads a cursor closes it before returning, except getShelfFolder, which hands its cursor to the
 * caller. Dates are stored as text in one fixed pattern, so the methods that write them and the
 * fill helpers that parse them must use the same pattern. Rows from bookfav, bookmark and ichapter
 * become entity objects through private fill helpers that look columns up by name.
 */
package com.ixrevex.readhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrevex.entities.BookMarkEntity;
import com.ixrevex.entities.IBookEntity;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.utils.MyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Name of the database file; SQLiteOpenHelper creates the file on first open and calls
	 * onCreate at that point.
	 */
	private static final String DATABASE_NAME = "shuchudb";

	/**
	 * Schema version stored in the database file; onUpgrade runs when this value is higher than
	 * the stored one.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Lazily created helper returned by Instance; the public constructor can still build extra
	 * helpers outside it.
	 */
	private static DbHelper instance;

	/**
	 * Context passed to the constructor and later handed to ReadSettingEntity in onCreate;
	 * Instance passes the application context, so the shared helper does not hold an activity.
	 */
	Context mContext;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and each
	 * build a helper. Only the first caller's context is used; the context argument of every later
	 * call is ignored.
	 */
	public synchronized static DbHelper Instance(Context c) {
		if (instance == null) {
			instance = new DbHelper(c.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Runs once, when the database file does not exist yet, on the first getReadableDatabase or
	 * getWritableDatabase call. It creates every table and then builds a ReadSettingEntity from
	 * the stored context.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Chapter rows keyed by chapter id. Previous and next chapter ids are stored as text,
		// which is why findFristChapter compares previouschapterid with the string "0".
		db.execSQL("CREATE TABLE [ichapter] ( "
				+ "[id]  INT primary key NOT NULL,  ["
				+ "chaptername] NVARCHAR(50) NOT NULL, ["
				+ "bookid] INT NOT NULL, ["
				+ "isvipchapter] INT,  ["
				+ "categoryid] INT, ["
				+ "previouschapterid] NVARCHAR, ["
				+ "nextchapterid] NVARCHAR, ["
				+ "chaptercategoryname] NVARCHAR, ["
				+ "nobooking] INT DEFAULT 0"
				+ ");");

		// Cached book details keyed by book id; showviped starts at 0 and is changed only by
		// setBookVipShowed.
		db.execSQL("CREATE TABLE [ibook] ("
				+ "[id] int primary key NOT NULL, ["
				+ "name] CHAR NOT NULL, ["
				+ "author] CHAR,  ["
				+ "information] CHAR, ["
				+ "categoryid] INT,  ["
				+ "isfinished] CHAR,  ["
				+ "imageurl] CHAR, ["
				+ "categoryname] CHAR, ["
				+ "sitebookid] int," +
				"[showviped] int DEFAULT 0" +
				");");

		// Shelf table shared by online books, matched by bookid, and local files, matched by
		// bookfile. The autoincrement id is the value the setBookShelf overloads return. filetype,
		// parentid and shelfmod default to 0 and serve as filters in the list queries below.
		db.execSQL("CREATE TABLE [bookfav] ("
				+ "[id] integer primary key autoincrement,"
				+ "   ["	+ "bookname] NVARCHAR, ["
				+ "bookfile] NVARCHAR, ["
				+ "bookid] INT, [chapterid] INT, ["
				+ "pos] INT , ["
				+ "readdate] DATETIME, ["
				+ "chaptername] NVARCHAR,  ["
				+ "progress] FLOAT, ["
				+ "imageurl] NVARCHAR, ["
				+ "filetype] INT DEFAULT 0, ["
				+ "encoding] NCHAR,"
				+ "[shelfmod] INT DEFAULT 0,"
				+ "[parentid] INT DEFAULT 0,"
				+ "[bookstatus] int DEFAULT 0,"
				+ "[newchapterid] int  DEFAULT 0,"
				+ "[shownewstatus] int DEFAULT 0,"
				+ " [showviped] int DEFAULT 0,"
				+ " [downloadfinish] int DEFAULT 0,"
				+ " [author] NVARCHAR"
				+ ");");

		// Bookmarks for both kinds of book; addtime holds text in the pattern insertBookMark
		// writes and getBookMarkList parses.
		db.execSQL("CREATE TABLE [bookmark] ("
				+ "[id]  integer primary key autoincrement, ["
				+ "markname] NVARCHAR, ["
				+ "bookmd5] CHAR, [pos] INT, ["
				+ "chapterid] INT, ["
				+ "info] NVARCHAR, ["
				+ "progress] FLOAT, ["
				+ "filepath] NVARCHAR,  ["
				+ "bookid] INT,  ["
				+ "addtime] DATETIME);");

		db.execSQL("CREATE TABLE [app_advice] ( ["
				+ "ID] integer primary key, ["
				+ "Addtime] DATETIME, ["
				+ "AdviceContent] NVARCHAR" +
				");");

		// One catalogue text per book file. Because bookfile is the primary key, setBookCatelog's
		// replace overwrites any earlier text for the same file.
		db.execSQL("CREATE TABLE [bookcatelog] ( ["
				+ "bookfile] NVARCHAR primary key, ["
				+ "catelogcontent] NVARCHAR);");

		// Download counters per online book, keyed by bookid and written by setDownload and
		// setDownloadStatus.
		db.execSQL("CREATE TABLE [booklocal] ( ["
				+ "bookid] INT primary key, "
				+ "[totalnum] INT DEFAULT 0, "
				+ "[nownum] INT DEFAULT 0, "
				+ "[finish] INT DEFAULT 0, "
				+ "[bookname] NVARCHAR"
				+ ");");
		// The new object is not kept, so only the work its constructor does matters here.
		new ReadSettingEntity(mContext, true);
	}

	/**
	 * Upserts with replace: an existing row with the same bookfile is deleted and a new one
	 * inserted. Returns the new row id, or -1 if SQLite reports an error.
	 */
	public long setBookCatelog(String bookfile, String catelog) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bookfile", bookfile);
		cv.put("catelogcontent", catelog);
		return db.replace("bookcatelog", null, cv);
	}

	/**
	 * Returns null when no catalogue has been stored for this file. Only the first row is read,
	 * and the primary key allows just one.
	 */
	public String getBookCatelog(String bookfile){
		String catelog = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select catelogcontent from bookcatelog where bookfile = ?",
				new String[]{bookfile});
		if(cursor.moveToNext()){
			catelog = cursor.getString(0);
		}
		cursor.close();
		return catelog;
	}

	/**
	 * Inserts a new row on every call, so saving the same mark twice gives two rows. Returns the
	 * new id or -1. The add time is formatted to text, so getAddtime must return a non-null date.
	 */
	public long insertBookMark(BookMarkEntity book) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("markname", book.getMarkName());
		cv.put("bookmd5", book.getBookmd5());
		cv.put("info", book.getInfo());
		cv.put("pos", book.getPos());
		cv.put("progress", book.getProgress());
		cv.put("filepath", book.getFilepath());
		cv.put("bookid", book.getBookid());
		cv.put("chapterid", book.getChapterid());
		cv.put("addtime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.SIMPLIFIED_CHINESE).format(book
						.getAddtime()));

		return db.insert("bookmark", null, cv);
	}

	/**
	 * Upsert keyed by bookid: update returns the number of changed rows, and only when that number
	 * is 0 is a row inserted. The result is therefore 1 when an existing row changed, or the new
	 * row id (or -1) after an insert. finish is not among the values, so an existing row keeps its
	 * finish status.
	 */
	public long setDownload(int bookid, int totalNum, int nowNum, String bookName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bookid", bookid);
		cv.put("totalnum", totalNum);
		cv.put("nownum", nowNum);
		cv.put("bookname", bookName);
		long result = db.update("booklocal", cv, "bookid=?", new String[]{Integer.toString(bookid)});
		if (result == 0) {
			result = db.insert("booklocal", null, cv);
		}
		return result;
	}

	/**
	 * Writes only the finish column. When no booklocal row exists for the book, nothing is stored,
	 * so setDownload has to run first.
	 */
	public void setDownloadStatus(int bookid, int status){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("finish", status);
		db.update("booklocal", cv, "bookid=?", new String[]{Integer.toString(bookid)});
	}

	/**
	 * A chapterId of 0 or less returns all marks of the book, and a positive one narrows the
	 * result to that chapter. For example, (7, 0) returns every mark of book 7, while (7, 12)
	 * returns only the marks in chapter 12.
	 */
	public List<BookMarkEntity> getBookMarkListOnlineBook(int bookid, int chapterId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		if (chapterId > 0) {
			cursor = db.rawQuery("select * from bookmark where bookid=?  and chapterid =?", new String[]{Integer.toString(bookid), Integer.toString(chapterId)});
		} else {
			cursor = db.rawQuery("select * from bookmark where bookid=?", new String[]{Integer.toString(bookid)});
		}
		return getBookMarkList(cursor);
	}

	/**
	 * Matches on filepath alone, so every mark stored under that path is returned.
	 */
	public List<BookMarkEntity> getBookMarkListLocalBook(String filepath, String bookmd5) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from bookmark where filepath=? ", new String[]{filepath});
		return getBookMarkList(cursor);
	}

	/**
	 * A bookid of 0 deletes the single mark with this id. Any other bookid deletes every mark of
	 * that book and ignores id. Returns the number of rows removed.
	 */
	public int deleteBookMark(int id, int bookid) {
		SQLiteDatabase db = getWritableDatabase();
		if (bookid == 0){return db.delete("bookmark", "id=?", new String[]{Integer.toString(id)});}
		return db.delete("bookmark", "bookid=?", new String[]{Integer.toString(bookid)});
	}

	/**
	 * Takes ownership of the cursor and closes it. When a row's addtime text fails to parse, the
	 * stack trace is printed and the mark is still added, just without an add time set here.
	 */
	private List<BookMarkEntity> getBookMarkList(Cursor c) {
		List<BookMarkEntity> list = new ArrayList<>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				BookMarkEntity e = new BookMarkEntity();
				e.setId(c.getInt(c.getColumnIndex("id")));
				e.setBookid(c.getInt(c.getColumnIndex("bookid")));
				e.setPos(c.getInt(c.getColumnIndex("pos")));
				e.setChapterid(c.getInt(c.getColumnIndex("chapterid")));
				e.setProgress(c.getFloat(c.getColumnIndex("progress")));
				e.setBookmd5(c.getString(c.getColumnIndex("bookmd5")));
				e.setMarkName(c.getString(c.getColumnIndex("markname")));
				e.setInfo(c.getString(c.getColumnIndex("info")));
				e.setFilepath(c.getString(c.getColumnIndex("filepath")));

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
				try {
					e.setAddtime(formatter.parse(c.getString(c
							.getColumnIndex("addtime"))));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				list.add(e);
			}
		}
		c.close();
		return list;
	}

	/**
	 * Shelf upsert for an online book, keyed by bookid. Existing rows are updated; when none
	 * match, a row is inserted only if create is true. Returns the shelf row id after an update or
	 * an insert, 0 when nothing matched and create is false, and -1 if the insert fails. A null
	 * author leaves the stored author unchanged on update, and readDate must be non-null.
	 */
	public long setBookShelf(int bookid, String author, String bookName, int chapterid, int pos,
			String chapterName, String imageurl, float progress, Date readDate, boolean create) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bookid", bookid);
		if(author!=null){
			cv.put("author", author);
		}
		// SQLite column names are case-insensitive, so the key bookName fills the bookname column.
		cv.put("bookName", bookName);
		cv.put("chapterid", chapterid);
		cv.put("pos", pos);
		cv.put("chaptername", chapterName);
		cv.put("imageurl", imageurl);
		cv.put("progress", progress);
		// Online entries are always saved as utf-8 with filetype 0 and parentid 0, and
		// shownewstatus is reset to 0, so saving progress also clears the new-chapter flag.
		cv.put("encoding", "utf-8");
		cv.put("filetype", 0);
		cv.put("parentid", 0);
		cv.put("shownewstatus", 0);
		cv.put("readdate",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.SIMPLIFIED_CHINESE).format(readDate));

		// update reports a row count rather than an id, so after an update the id is read back
		// with a second query. If several rows share this bookid, the first row returned supplies
		// the id.
		long result = db.update("bookfav", cv, "bookid=?", new String[]{Integer.toString(bookid)});
		if (result == 0 && create) {
			result = db.insert("bookfav", null, cv);
		} else if (result > 0) {
			result = getBookShelf(bookid).getId();
		}

		return result;
	}

	/**
	 * Matches local-file entries by path. Returns the number of rows changed, which is 0 when the
	 * file is not on the shelf.
	 */
	public long updateBookImageurl(String bookfile, String imageurl) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("imageurl", imageurl);
		return db.update("bookfav", cv, "bookfile=?", new String[]{bookfile});
	}

	/**
	 * Encoding is stored per local file; returns the count of changed rows.
	 */
	public long setBookEncoding(String bookfile, String encoding) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("encoding", encoding);
		return db.update("bookfav", cv, "bookfile=?", new String[]{bookfile});
	}

	/**
	 * Shelf upsert for a local file, keyed by bookfile, that always inserts when no row matches.
	 * shelfmod is set to 1, which getBookShelf(String) requires, so the read-back after an update
	 * finds the row. Returns the shelf row id, or -1 if the insert fails.
	 */
	public long setBookShelf(String bookFile, String bookName, int chapterid, int pos, float progress, Date readDate) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bookfile", bookFile);
		cv.put("pos", pos);
		cv.put("chapterid", chapterid);
		cv.put("bookName", bookName);
		cv.put("progress", progress);
		cv.put("shelfmod", 1);
		cv.put("filetype", 0);
		cv.put("shownewstatus", 0);
		cv.put("readdate",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.SIMPLIFIED_CHINESE).format(readDate));

		long result = db.update("bookfav", cv, "bookfile=?", new String[]{bookFile});
		if (result == 0) {
			result = db.insert("bookfav", null, cv);
		} else {
			result = getBookShelf(bookFile).getId();
		}

		return result;
	}

	/**
	 * Returns the first bookfav row for this book id, or null when there is none.
	 */
	public ShelfEntity getBookShelf(int bookid) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from bookfav where bookid=?",
				new String[]{Integer.toString(bookid)});

		ShelfEntity e = cursor.moveToFirst() ? fillShelfEntity(cursor) : null;

		cursor.close();
		return e;

	}

	/**
	 * Builds a comma-separated list of book ids whose bookstatus and shownewstatus are both 0. For
	 * example, rows with bookid 3 and 8 give "3,8". isFirst makes the comma go only before the
	 * second and later ids. With no matching rows the result is an empty string.
	 */
	public String getBookShelfNeedUpdate() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select bookid from bookfav where bookstatus=0 and shownewstatus=0", null);
		boolean isFirst = false;
		String str = "";
		while (cursor.moveToNext()){
			if (!isFirst) {
				isFirst = true;
			} else {
				str += ",";
			}
			str += cursor.getString(0);
		}
		cursor.close();
		return str;
	}

	/**
	 * Stores the latest status and chapter id. shownewstatus is raised to 1 only when status is 0,
	 * a previous newchapterid is recorded (non-zero), and the incoming id is larger. For example,
	 * a stored 120 and an incoming 125 set the flag, while a stored 0 just records 125, so the
	 * first check never marks a book new. The shelf row is read before the update because the
	 * comparison needs the old value.
	 */
	public void updateBookShelfNeedUpdate(int bookid, int status, int newChapterid){
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bookstatus", status);
		cv.put("newchapterid", newChapterid);
		if (status == 0) {
			ShelfEntity shelf = getBookShelf(bookid);
			if (shelf != null && shelf.getNewChapterId() != 0) {
				if (shelf.getNewChapterId() < newChapterid) {
					cv.put("shownewstatus", 1);
				}
			}
		}
		db.update("bookfav", cv, "bookid=?", new String[]{Integer.toString(bookid)});
	}

	/**
	 * Clears only the flag; newchapterid is kept, so the next comparison in
	 * updateBookShelfNeedUpdate starts from it.
	 */
	public void updateBookShelfClearNeedUpdate(int bookid) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("shownewstatus", 0);
		db.update("bookfav", cv, "bookid=?", new String[]{Integer.toString(bookid)});
	}

	/**
	 * Sets shelfmod to 1 on every row with this book id and returns how many rows changed.
	 */
	public long updateShelfMod(int bookid) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("shelfmod", 1);
		return db.update("bookfav", cv, "bookid=?", new String[]{Integer.toString(bookid)});
	}

	/**
	 * Looks a local file up only among rows with shelfmod 1, so a row for the same path with
	 * shelfmod 0 gives null.
	 */
	public ShelfEntity getBookShelf(String bookFile) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from bookfav where bookfile=? and shelfmod =1",
				new String[]{bookFile});

		ShelfEntity e = cursor.moveToFirst() ? fillShelfEntity(cursor) : null;

		cursor.close();
		return e;

	}

	/**
	 * A positive bookid deletes by id. Otherwise entries are matched by book name, which removes
	 * every row carrying that name.
	 */
	public int deleteShelfBook(int bookid, String bookName) {
		if(bookid>0){
			return deleteShelfBook(bookid);
		}else{
			SQLiteDatabase db = getReadableDatabase();
			return db.delete("bookfav", "bookname=?", new String[]{bookName});
		}
	}

	public int deleteShelfBook(String bookFile) {
		SQLiteDatabase db = getReadableDatabase();
		return db.delete("bookfav", "bookfile=?", new String[]{bookFile});
	}

	public int deleteShelfBook(int bookid) {
		SQLiteDatabase db = getReadableDatabase();
		return db.delete("bookfav", "bookid=?", new String[]{Integer.toString(bookid)});
	}

	/**
	 * Deletes the rows whose parentid points at this row first, then the row itself. Only the
	 * second delete's count is returned, and since id is the primary key that count is 0 or 1.
	 */
	public int deleteShelf(int shelfid) {
		SQLiteDatabase db = getReadableDatabase();
		db.delete("bookfav", "parentid=?", new String[]{Integer.toString(shelfid)});
		return db.delete("bookfav", "id=?", new String[]{Integer.toString(shelfid)});
	}

	/**
	 * The empty where clause adds no WHERE to the statement, so every row of bookfav is deleted.
	 */
	public int deleteShelfBook() {
		SQLiteDatabase db = getReadableDatabase();
		return db.delete("bookfav", "", null);
	}

	/**
	 * Returns every stored local-file path. There is no order clause, so the order is whatever
	 * SQLite returns.
	 */
	public ArrayList<String> getLocalBookFileString() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select bookfile from bookfav where bookfile is not null", null);
		ArrayList<String> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * Type 0 returns entries with progress or an online book id, type 1 online books only, and
	 * type 2 local files with progress. Each list is newest first by readdate, which sorts
	 * correctly as text because the stored pattern runs from year down to seconds.
	 */
	public List<ShelfEntity> getHistory(int type){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		switch (type){
			case 0:
				cursor = db
						.rawQuery(
								"select * from bookfav where (progress > 0 or bookid >0)  order by readdate desc",
								null);
				break;
			case 1:
				cursor = db
						.rawQuery(
								"select * from bookfav where (bookid >0)  order by readdate desc",
								null);
				break;
			case 2:
				cursor = db
						.rawQuery(
								"select * from bookfav where (progress > 0 and bookfile is not null)  order by readdate desc",
								null);
				break;
			default:
				break;
		}
		List<ShelfEntity> list = new ArrayList<>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(fillShelfEntity(cursor));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns an open cursor that the caller must close. rowid is aliased to _id because Android's
	 * CursorAdapter requires a column with that name.
	 */
	public Cursor getShelfFolder(){
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery("select rowid _id,* from bookfav where filetype = 1", null);
	}

	/**
	 * Type -2 returns rows with shelfmod 1, 0 returns online books, 1 returns local files with
	 * filetype 0, 2 returns rows with filetype 1, and any other value returns all rows. When
	 * nothing matches the result is null rather than an empty list, so callers must check for
	 * null.
	 */
	public List<ShelfEntity> getShelfListByTypa(int type) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor;
		switch (type) {
			case -2:
				cursor = db.rawQuery("select * from bookfav where shelfmod = 1", null);
				break;
			case 0:
				cursor = db.rawQuery("select * from bookfav where bookid >0", null);
				break;
			case 1:
				cursor = db.rawQuery("select * from bookfav where  bookfile is not null and filetype = 0",
						null);
				break;
			case 2:
				cursor = db.rawQuery("select * from bookfav where filetype = 1", null);
				break;
			default:
				cursor = db.rawQuery("select * from bookfav", null);
				break;
		}
		List<ShelfEntity> list = null;
		if (cursor.getCount() > 0) {
			list = new ArrayList<>();
			while (cursor.moveToNext()) {
				list.add(fillShelfEntity(cursor));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Substring match on the book name: the keyword is wrapped in %, so "sea" matches any name
	 * that contains it. The keyword is bound as an argument, so quotes are not parsed as SQL,
	 * while % and _ inside it still act as wildcards. Returns null when nothing matches.
	 */
	public List<ShelfEntity> getShelfListByKeyword(String keyword){
		SQLiteDatabase db = getReadableDatabase();

		String where = "bookname like ?";
		keyword = "%" + keyword + "%";

		Cursor c = db.query("bookfav", new String[]{"*"}, where, new String[]{keyword}, null, null, null);
		List<ShelfEntity> list = null;
		if(c.getCount()>0){
			list = new ArrayList<>();
			while(c.moveToNext()){
				list.add(fillShelfEntity(c));
			}
		}

		c.close();
		return list;
	}

	/**
	 * Returns only top-level entries (parentid 0), most recently read first. The result is an
	 * empty list, not null, when there are none.
	 */
	public List<ShelfEntity> getShelfListFav(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from bookfav where  parentid=0 order by readdate desc",
						null);
		List<ShelfEntity> list = new ArrayList<>();
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				list.add(fillShelfEntity(cursor));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns top-level entries whose downloadfinish is still 0, meaning setDownLoadFinish has not
	 * marked them true. Returns null when there are none.
	 */
	public List<ShelfEntity> getShelfAndUncache() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from bookfav where  parentid = 0 and downloadfinish = 0",
						null);
		List<ShelfEntity> list = null;
		if (cursor.getCount() > 0) {
			list = new ArrayList<>();
			while (cursor.moveToNext()) {
				list.add(fillShelfEntity(cursor));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns the most recently read entry with filetype 0, or null; Limit 1 means at most one row
	 * is read.
	 */
	public ShelfEntity getlastReadShelfEntity(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from bookfav where filetype = 0 order by readdate desc Limit 1", null);
		ShelfEntity e = cursor.moveToNext() ? fillShelfEntity(cursor) : null;

		cursor.close();
		return e;

	}

	/**
	 * Reads the row at the cursor's current position by column name, so it works with any query
	 * that selects every bookfav column. It neither moves nor closes the cursor. When readdate
	 * does not parse, the entity is returned without a read date set here.
	 */
	private ShelfEntity fillShelfEntity(Cursor cursor){
		ShelfEntity e = new ShelfEntity();
		e.setId(cursor.getInt(cursor.getColumnIndex("id")));
		e.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
		e.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
		e.setBookfile(cursor.getString(cursor.getColumnIndex("bookfile")));
		e.setChapterid(cursor.getInt(cursor.getColumnIndex("chapterid")));
		e.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
		e.setChaptername(cursor.getString(cursor.getColumnIndex("chaptername")));
		e.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
		e.setProgress(cursor.getFloat(cursor.getColumnIndex("progress")));
		e.setShelfmod(cursor.getInt(cursor.getColumnIndex("shelfmod")));
		e.setEncoding(cursor.getString(cursor.getColumnIndex("encoding")));
		e.setParentId(cursor.getInt(cursor.getColumnIndex("parentid")));
		e.setShowNewStatus(cursor.getInt(cursor.getColumnIndex("shownewstatus")));
		e.setBookStatus(cursor.getInt(cursor.getColumnIndex("bookstatus")));
		e.setNewChapterId(cursor.getInt(cursor.getColumnIndex("newchapterid")));
		e.setFiletype(cursor.getInt(cursor.getColumnIndex("filetype")));
		e.setShowviped(cursor.getInt(cursor.getColumnIndex("showviped")));
		e.setDownloadfinish(cursor.getInt(cursor.getColumnIndex("downloadfinish")));
		e.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
		try {
			e.setReaddate(formatter.parse(cursor.getString(cursor
					.getColumnIndex("readdate"))));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return e;
	}

	/**
	 * Returns all chapters cached for a book, in SQLite's order since there is no order clause, or
	 * an empty list when none are cached.
	 */
	public List<IChapterEntity> getBookChapter(int bookid) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.rawQuery(
				"select * from ichapter where bookid=?", new String[]{Integer.toString(bookid)});

		List<IChapterEntity> list = new ArrayList<>();

		while (cursor.moveToNext()) {
			list.add(fillChapter(cursor));
		}
		cursor.close();
		return list;

	}

	/**
	 * The first chapter is the one whose previous-chapter text equals "0". Returns null when it is
	 * not cached, and the first row found when several match.
	 */
	public IChapterEntity findFristChapter(int bookid) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.rawQuery(
				"select * from ichapter where bookid=? and previouschapterid=?", new String[]{Integer.toString(bookid), "0"});

		IChapterEntity e = cursor.moveToFirst() ? fillChapter(cursor) : null;

		cursor.close();

		return e;
	}

	/**
	 * Looks up one chapter by primary key and returns null when it is not cached.
	 */
	public IChapterEntity selectChapter(int chapterid) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from ichapter where id=?",
				new String[]{Integer.toString(chapterid)});

		IChapterEntity e = cursor.moveToFirst() ? fillChapter(cursor) : null;

		cursor.close();
		return e;
	}

	/**
	 * Copies the ichapter row at the cursor position into the entity's public fields; the cursor
	 * is neither moved nor closed.
	 */
	private IChapterEntity fillChapter(Cursor cursor) {

		IChapterEntity entity = new IChapterEntity();
		entity.ID = cursor.getInt(cursor.getColumnIndex("id"));
		entity.categoryid = cursor.getInt(cursor.getColumnIndex("categoryid"));
		entity.BookID = cursor.getInt(cursor.getColumnIndex("bookid"));
		entity.IsVipChapter = cursor.getInt(cursor.getColumnIndex("isvipchapter"));
		entity.ChapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
		entity.PreviousChapterId = cursor.getString(cursor.getColumnIndex("previouschapterid"));
		entity.NextChapterId = cursor.getString(cursor.getColumnIndex("nextchapterid"));
		entity.ChapterCategoryName = cursor.getString(cursor.getColumnIndex("chaptercategoryname"));
		entity.noBooking = cursor.getInt(cursor.getColumnIndex("nobooking"));
		return entity;

	}

	/**
	 * Reads one cached book by id into a new entity, or returns null when it is absent. showviped
	 * comes from the ibook row, not from bookfav.
	 */
	public IBookEntity selectBook(int bookid) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from ibook where id=?",
				new String[]{Integer.toString(bookid)});

		IBookEntity e = null;

		if (cursor.moveToFirst()) {
			e = new IBookEntity();
			e.ID = cursor.getInt(cursor.getColumnIndex("id"));
			e.CategoryID = cursor.getInt(cursor.getColumnIndex("categoryid"));
			e.SiteBookID = cursor.getInt(cursor.getColumnIndex("sitebookid"));
			e.Name = cursor.getString(cursor.getColumnIndex("name"));
			e.CategoryName = cursor.getString(cursor.getColumnIndex("categoryname"));
			e.Author = cursor.getString(cursor.getColumnIndex("author"));
			e.IsFinished = cursor.getString(cursor.getColumnIndex("isfinished"));
			e.showviped = cursor.getInt(cursor.getColumnIndex("showviped"));
			e.ImageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
			e.Information = cursor.getString(cursor.getColumnIndex("information"));
		}

		cursor.close();
		return e;
	}

	/**
	 * A null book returns 0 without touching the database. This is a plain insert, so inserting an
	 * id that already exists fails on the primary key and returns -1 instead of replacing the row.
	 * showviped is not written and keeps its default of 0.
	 */
	public long insertBook(IBookEntity book) {

		if (book == null)
			return 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", book.ID);
		cv.put("name", book.Name);
		cv.put("author", book.Author);
		cv.put("categoryname", book.CategoryName);
		cv.put("isfinished", book.IsFinished);
		cv.put("categoryid", book.CategoryID);
		cv.put("sitebookid", book.SiteBookID);
		cv.put("imageurl", book.ImageUrl);
		cv.put("information", book.Information);

		return db.insert("ibook", null, cv);
	}

	/**
	 * Uses replace, so saving a chapter whose id already exists overwrites the earlier row.
	 * Returns the row id or -1.
	 */
	public long insertChapter(IChapterEntity ce) {

		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("id", ce.ID);
		cv.put("chaptername", ce.ChapterName);
		cv.put("bookid", ce.BookID);
		cv.put("isvipchapter", ce.IsVipChapter);
		cv.put("categoryid", ce.categoryid);
		cv.put("previouschapterid", ce.PreviousChapterId);
		cv.put("nextchapterid", ce.NextChapterId);
		cv.put("chaptercategoryname", ce.ChapterCategoryName);
		cv.put("nobooking", ce.noBooking);

		return db.replace("ichapter", null, cv);

	}

	/**
	 * Returns true when a cached ibook row for this id was changed, and false when the book is not
	 * cached.
	 */
	public boolean setBookVipShowed(int bookid, int showeviped) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("showviped", showeviped);
		return db.update("ibook", cv, "id=?", new String[]{Integer.toString(bookid)}) > 0;
	}

	/**
	 * Sets the same flag on the shelf side; returns true when at least one bookfav row for this
	 * book changed.
	 */
	public boolean setShowviped(int bookid, int showeviped) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("showviped", showeviped);
		return db.update("bookfav", cv, "bookid=?", new String[]{Integer.toString(bookid)}) > 0;
	}

	/**
	 * Stores the flag as 1 or 0 and returns true when a shelf row for this book existed. Setting
	 * it back to 0 makes the entry appear again in getShelfAndUncache.
	 */
	public boolean setDownLoadFinish(int bookid, boolean isfinish){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("downloadfinish", isfinish?1:0);
		return db.update("bookfav", cv, "bookid=?", new String[]{Integer.toString(bookid)}) > 0;
	}

	/**
	 * Returns chapters from every book whose isvipchapter and nobooking are both 1; this is the
	 * same set that deleteFreeChapters removes.
	 */
	public List<IChapterEntity> getFreeChapters(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from ichapter where isvipchapter = ? and nobooking = ?", new String[]{"1","1"});

		List<IChapterEntity> list = new ArrayList<>();

		while (cursor.moveToNext()) {
			list.add(fillChapter(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes exactly the rows getFreeChapters returns and logs how many were deleted.
	 */
	public void deleteFreeChapters(){
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete("ichapter", "isvipchapter = ? and nobooking = ?" , new String[]{"1", "1"});
		MyUtil.log("删除数：" + count);
	}

	/**
	 * Called only when DATABASE_VERSION is higher than the version stored in the file; the body is
	 * empty, so no table is altered.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
