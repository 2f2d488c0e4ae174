/*
 * Stores, changes, removes and reads rows of the IrisVideo table through Room, mapping the 13
 * IrisVideo fields to columns by hand. Writes go through three adapters built once in the
 * constructor. Each adapter pairs a SQL statement with a bind method, and insertAll, delete and
 * updateVideos wrap the adapter call in an explicit transaction. Reads bind their arguments to a
 * pooled RoomSQLiteQuery, run it, and turn each cursor row into an IrisVideo field by field, with
 * SQL NULL becoming Java null. Every public method passes its work to CoroutinesRoom.execute so
 * Kotlin callers suspend until it finishes, and the shared RoomDatabase is the only state the
 * methods have in common.
 */
package com.draronor.discoverykit.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.draronor.discoverykit.model.IrisVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class VideoDao_Impl implements VideoDao {
  /**
   * The single database handle shared by all three adapters and every query method. Transactions
   * begin and end on it, and each read runs its cursor against it.
   */
  private final RoomDatabase db;

  /**
   * Used only by insertAll. Its statement text comes from createQuery and its placeholders are
   * filled by bind, so the two must list the columns in the same order.
   */
  private final EntityInsertionAdapter<IrisVideo> __insertionAdapterOfIrisVideo;

  /**
   * Used only by delete. The row to remove is matched by id alone, so no other field of the passed
   * entity affects which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<IrisVideo> __deletionAdapterOfIrisVideo;

  /**
   * Used only by updateVideos. It rewrites every mapped column of the row whose id matches the
   * entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<IrisVideo> __updateAdapterOfIrisVideo;

  public VideoDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // The adapters are created once per DAO instance and reused for every call, so the SQL they
    // hold is fixed for the life of this object.
    this.__insertionAdapterOfIrisVideo = new EntityInsertionAdapter<IrisVideo>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders, one per listed column. Bind index n fills the nth column named
        // here, so index 3 is id and index 11 is reflection. OR ABORT makes a constraint conflict
        // fail the statement with an exception instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `IrisVideo` (`localPath`,`recordStartTime`,`id`,`recordStopTime`,`isRecorded`,`sha256`,`durationSeconds`,`versionRecorded`,`encryptionKey`,`isEncrypted`,`reflection`,`isUploaded`,`uploadedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisVideo value) {
        // Every field is nullable, so each binding first checks for null and writes SQL NULL in
        // that case. Passing a null to bindString or bindLong is not attempted anywhere in this
        // method.
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
        if (value.getRecordStartTime() == null) {
          stmt.bindNull(2);
        } else {
          // The Long is unboxed for bindLong. The null check just above is what keeps this
          // unboxing from throwing on a missing start time.
          stmt.bindLong(2, value.getRecordStartTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getRecordStopTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getRecordStopTime());
        }
        // Boolean is stored as an integer column: true becomes 1, false becomes 0, and null stays
        // NULL. The query methods reverse this mapping when they read isRecorded back.
        final Integer _tmp;
        if (value.isRecorded() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecorded() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSha256() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSha256());
        }
        if (value.getDurationSeconds() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationSeconds());
        }
        if (value.getVersionRecorded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersionRecorded());
        }
        if (value.getEncryptionKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEncryptionKey());
        }
        // isEncrypted is a String on the entity, so it is bound with bindString and later read
        // back with getString, unlike isRecorded, which goes through the 0/1 conversion.
        if (value.isEncrypted() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.isEncrypted());
        }
        // The reflectionId field is written to the column named reflection. loadVideosByUserId
        // joins on this column, so a video whose reflection is NULL never appears in that method's
        // result.
        if (value.getReflectionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getReflectionId());
        }
        // The uploaded value is an Integer written unchanged, with no Boolean conversion.
        // videosNotUploaded treats NULL and 0 in this column as not uploaded, so any nonzero value
        // here counts as uploaded for that query.
        if (value.getUploaded() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUploaded());
        }
        if (value.getUploadedTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getUploadedTime());
        }
      }
    };
    this.__deletionAdapterOfIrisVideo = new EntityDeletionOrUpdateAdapter<IrisVideo>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound. If the entity's id is null, the statement compares id = NULL,
        // which is never true in SQL, so no row is deleted and the adapter reports 0 for that
        // entity.
        return "DELETE FROM `IrisVideo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisVideo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfIrisVideo = new EntityDeletionOrUpdateAdapter<IrisVideo>(__db) {
      @Override
      public String createQuery() {
        // All thirteen columns are set, including id itself, and placeholder 14 selects the row.
        // Both the new id and the WHERE id come from the same getId call, so an update never moves
        // a row to a different id.
        return "UPDATE OR ABORT `IrisVideo` SET `localPath` = ?,`recordStartTime` = ?,`id` = ?,`recordStopTime` = ?,`isRecorded` = ?,`sha256` = ?,`durationSeconds` = ?,`versionRecorded` = ?,`encryptionKey` = ?,`isEncrypted` = ?,`reflection` = ?,`isUploaded` = ?,`uploadedTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisVideo value) {
        // Placeholders 1 to 13 follow the same order and null rules as the insert binding, so any
        // column added to the SET list needs a matching binding at the same index here.
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
        if (value.getRecordStartTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRecordStartTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getRecordStopTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getRecordStopTime());
        }
        final Integer _tmp;
        if (value.isRecorded() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecorded() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSha256() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSha256());
        }
        if (value.getDurationSeconds() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationSeconds());
        }
        if (value.getVersionRecorded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersionRecorded());
        }
        if (value.getEncryptionKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEncryptionKey());
        }
        if (value.isEncrypted() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.isEncrypted());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getReflectionId());
        }
        if (value.getUploaded() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUploaded());
        }
        if (value.getUploadedTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getUploadedTime());
        }
        // Placeholder 14 is the WHERE id. A null id binds NULL, which matches no row, so that
        // entity is left unchanged without an error.
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getId());
        }
      }
    };
  }

  @Override
  public Object insertAll(final IrisVideo user, final Continuation<? super Long> continuation) {
    // The true flag asks Room to run the callable inside its transaction context. The returned
    // Object is what a Kotlin suspend function gives Java callers: either the result or the
    // suspension marker, with the value later delivered through the continuation.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, mark successful, then end in finally. endTransaction commits only if
        // setTransactionSuccessful ran first. If the insert throws, that call is skipped and the
        // transaction rolls back before the exception reaches the coroutine.
        db.beginTransaction();
        try {
          // The returned Long is the row id SQLite assigned to the new row. Under OR ABORT a
          // conflict throws here, so no id is returned and the rollback path runs.
          final Long _result = __insertionAdapterOfIrisVideo.insertAndReturnId(user);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final IrisVideo[] videos, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Same begin, succeed, end pattern as insertAll, so all deletes in the array commit
        // together or none do.
        db.beginTransaction();
        try {
          int _total = 0;
          // handleMultiple runs the delete statement once per array element and sums the
          // changed-row counts. For example, three videos where two exist and one has a null id
          // give 2. An empty array gives 0.
          _total += __deletionAdapterOfIrisVideo.handleMultiple(videos);
          db.setTransactionSuccessful();
          return _total;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateVideos(final IrisVideo[] users, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The per-row update counts returned by handleMultiple are discarded. Callers learn only
          // that the transaction committed, not how many rows matched.
          __updateAdapterOfIrisVideo.handleMultiple(users);
          db.setTransactionSuccessful();
          // Unit.INSTANCE stands in for "no value" so the Kotlin suspend function can complete
          // with Unit.
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object videos(final int limit, final Continuation<? super List<IrisVideo>> continuation) {
    // isUploaded sorts ascending, and SQLite places NULL before any number, so NULL rows come
    // first, then 0, then 1. Within each group the newest recordStartTime comes first. For limit 2
    // and rows A(isUploaded 1, start 300), B(0, 100), C(0, 200), the result is C then B.
    final String _sql = "SELECT * FROM IrisVideo ORDER BY isUploaded, recordStartTime DESC LIMIT ?";
    // Takes a statement from Room's pool sized for one argument. It is released in the finally
    // block of the callable, so each call to this method acquires its own statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The Kotlin int is widened to a long for binding. SQLite treats a negative LIMIT as no limit,
    // and a limit of 0 returns an empty list.
    _statement.bindLong(_argIndex, limit);
    // The signal ties the query to coroutine cancellation. The false flag runs the read outside a
    // transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<IrisVideo>>() {
      @Override
      public List<IrisVideo> call() throws Exception {
        // The cursor is read with no copy and no cancellation signal passed at this level. The try
        // that follows guarantees the cursor is closed even if column lookup or row mapping
        // throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the row loop, so each row uses
          // plain int indexes. getColumnIndexOrThrow throws if a name is absent from the result,
          // for example after a column is renamed without updating these strings.
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          // Sized from the row count so the list does not grow while filling. When no rows match,
          // an empty list is returned rather than null.
          final List<IrisVideo> _result = new ArrayList<IrisVideo>(_cursor.getCount());
          // The cursor starts before the first row, so the first moveToNext lands on row one and
          // the loop ends when it returns false.
          while(_cursor.moveToNext()) {
            final IrisVideo _item;
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              // id is read as an int, matching the Integer field. The insert and update bindings
              // widen it to a long when writing.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              // Any nonzero value reads as true. For example, 1 and 2 both give true, 0 gives
              // false, and NULL gives null, which mirrors the 1/0/NULL written by the adapters.
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpIsEncrypted;
            if (_cursor.isNull(_cursorIndexOfIsEncrypted)) {
              _tmpIsEncrypted = null;
            } else {
              _tmpIsEncrypted = _cursor.getString(_cursorIndexOfIsEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              // The reflection column is read into the reflectionId argument, the reverse of the
              // binding in the adapters.
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              // isUploaded comes back as the raw Integer without Boolean conversion, matching how
              // it is written.
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            // The IrisVideo constructor is positional, so the argument order here must match its
            // parameter order exactly. Swapping two Long fields, such as the start and stop times,
            // would still compile.
            _item = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpIsEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released back to the pool. After release,
          // the statement object belongs to the pool and this call no longer uses it.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object videosNotUploaded(final Continuation<? super List<IrisVideo>> continuation) {
    // No parameter is bound. The filter keeps rows whose isUploaded is NULL or 0, the same
    // encoding of false that the isRecorded column uses.
    final String _sql = "SELECT * FROM IrisVideo WHERE isUploaded IS NULL OR isUploaded = 0";
    // Acquired with zero arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // As in videos, the read runs outside a transaction with a cancellation signal attached.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<IrisVideo>>() {
      @Override
      public List<IrisVideo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          // Rows come back in whatever order SQLite returns them, because this query has no ORDER
          // BY.
          final List<IrisVideo> _result = new ArrayList<IrisVideo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisVideo _item;
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              // Same nonzero-is-true rule as the other readers, so all query methods produce
              // identical IrisVideo values for the same row.
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpIsEncrypted;
            if (_cursor.isNull(_cursorIndexOfIsEncrypted)) {
              _tmpIsEncrypted = null;
            } else {
              _tmpIsEncrypted = _cursor.getString(_cursorIndexOfIsEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            // Row mapping here is line for line the same as in videos and loadVideosByUserId. A
            // change to the column set has to be repeated in all three row-mapping blocks and in
            // the single-row block of loadVideoById.
            _item = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpIsEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadVideoById(final int id, final Continuation<? super IrisVideo> continuation) {
    // LIMIT 1 ensures at most one row even if several rows share the id.
    final String _sql = "SELECT * from IrisVideo where id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long, and the comparison is against the stored integer id column.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<IrisVideo>() {
      @Override
      public IrisVideo call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Same name-based index lookup as the list queries, done before the single-row check.
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          final IrisVideo _result;
          // moveToFirst returns false on an empty result, which happens when no row has this id.
          // The method then completes with null, so callers must handle a null IrisVideo.
          if(_cursor.moveToFirst()) {
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpIsEncrypted;
            if (_cursor.isNull(_cursorIndexOfIsEncrypted)) {
              _tmpIsEncrypted = null;
            } else {
              _tmpIsEncrypted = _cursor.getString(_cursorIndexOfIsEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            // Only the first row is mapped. Nothing else is read from the cursor, which LIMIT 1
            // already restricts to one row.
            _result = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpIsEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadVideosByUserId(final int id, final Continuation<? super List<IrisVideo>> continuation) {
    // The inner join keeps a video only when its reflection column equals some
    // IrisReflection.localId whose user is the argument. Videos with a NULL reflection or an
    // unmatched one are excluded, and a video appears once per matching IrisReflection row.
    final String _sql = "SELECT * FROM IrisVideo INNER JOIN IrisReflection ON IrisReflection.localId = IrisVideo.reflection WHERE IrisReflection.user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The user argument fills the single placeholder in the WHERE clause.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<IrisVideo>>() {
      @Override
      public List<IrisVideo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // SELECT * also returns the IrisReflection columns, but only the 13 IrisVideo column
          // names below are looked up and read, so the extra columns are ignored.
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          // An empty list results when the user has no reflections or none of them link to a
          // video.
          final List<IrisVideo> _result = new ArrayList<IrisVideo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisVideo _item;
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpIsEncrypted;
            if (_cursor.isNull(_cursorIndexOfIsEncrypted)) {
              _tmpIsEncrypted = null;
            } else {
              _tmpIsEncrypted = _cursor.getString(_cursorIndexOfIsEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            // Each joined row yields one IrisVideo built from the IrisVideo columns only, and
            // nothing from the reflection side is carried into the result.
            _item = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpIsEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns no converter classes, because every field conversion, including Boolean to integer, is
   * written inline in the adapters and readers above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
