/*
 * Stores and reads IrisReflection objects in the SQLite table IrisReflection through Room. Several
 * entity properties are kept under different column names: id lives in localId, videoId in video,
 * userId in user, and chronosMetadataId in metadata. Every bind and read step follows that
 * mapping. The constructor prepares an insertion adapter and an update adapter on the shared
 * RoomDatabase. insertAll and updateReflections run these adapters inside write transactions,
 * while loadById and loadByUserId turn query rows back into entities, each as a suspending call
 * whose Continuation CoroutinesRoom.execute resumes with the result.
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

import com.draronor.discoverykit.model.IrisReflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReflectionDao_Impl implements ReflectionDao {
  // Shared by both adapters and every query. Each call opens its own transaction or cursor, so the
  // DAO keeps no state between calls.
  private final RoomDatabase db;

  private final EntityInsertionAdapter<IrisReflection> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<IrisReflection> updateAdapter;

  public ReflectionDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<IrisReflection>(db) {
      @Override
      public String createQuery() {
        // This column order fixes the placeholder indexes used in bind: title is 1, localId is 3
        // and lessonCode is 7. OR ABORT turns a constraint conflict, such as a duplicate key, into
        // a thrown exception.
        return "INSERT OR ABORT INTO `IrisReflection` (`title`,`video`,`localId`,`user`,`reflectionId`,`metadata`,`lessonCode`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisReflection value) {
        // getTittle is stored in the title column. A null value binds SQL NULL rather than
        // failing.
        if (value.getTittle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTittle());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVideoId());
        }
        // The entity's id goes into localId, the column that the update and loadById select on. A
        // null id binds NULL, which SQLite replaces with a new key when localId is the table's
        // INTEGER PRIMARY KEY.
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getReflectionId());
        }
        // chronosMetadataId is written to the metadata column, and both loaders read it back from
        // that same column name.
        if (value.getChronosMetadataId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getChronosMetadataId());
        }
        if (value.getLessonCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLessonCode());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<IrisReflection>(db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including localId, and the row is chosen by the entity's
        // current id in the WHERE clause.
        return "UPDATE OR ABORT `IrisReflection` SET `title` = ?,`video` = ?,`localId` = ?,`user` = ?,`reflectionId` = ?,`metadata` = ?,`lessonCode` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisReflection value) {
        if (value.getTittle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTittle());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVideoId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getReflectionId());
        }
        if (value.getChronosMetadataId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getChronosMetadataId());
        }
        if (value.getLessonCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLessonCode());
        }
        // Index 8 fills the WHERE localId = ? placeholder. With a null id the comparison localId =
        // NULL is never true, so nothing is updated and no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
  }

  @Override
  public Object insertAll(final IrisReflection reflection, Continuation<? super Long> continuation) {
    // The true flag marks a write, so Room runs the Callable on its transaction executor; the
    // begin/end pair then wraps the single insert.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the SQLite row id of the inserted row. Under the ABORT rule a conflict throws
          // instead, setTransactionSuccessful is skipped, and endTransaction rolls the insert
          // back.
          long _result = insertionAdapter.insertAndReturnId(reflection);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateReflections(final IrisReflection[] reflections,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Runs the update once per array element inside one transaction, so an abort on a later
          // element also undoes the earlier ones. The summed changed-row count is discarded, and
          // an empty array changes nothing.
          updateAdapter.handleMultiple(reflections);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadById(final int id, Continuation<? super IrisReflection> continuation) {
    // LIMIT 1 returns at most one row even if localId values repeat.
    final String _sql = "SELECT * from IrisReflection where localId = ? LIMIT 1";
    // The query comes from Room's pool and has one bind slot. It is released in the finally block
    // below, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // CoroutinesRoom.execute cancels this signal if the calling coroutine is cancelled; the false
    // flag passed with it marks a read that opens no transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<IrisReflection>() {
      @Override
      public IrisReflection call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are resolved by name, which lets the entity's property names differ from the
          // stored column names. A missing column throws IllegalArgumentException before any row
          // is read.
          final int _cursorIndexOfTittle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflectionId");
          final int _cursorIndexOfChronosMetadataId = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfLessonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCode");
          final IrisReflection _result;
          // On an empty result moveToFirst returns false and the method yields null, so callers
          // must expect null for an unknown localId.
          if(_cursor.moveToFirst()) {
            final String _tmpTittle;
            if (_cursor.isNull(_cursorIndexOfTittle)) {
              _tmpTittle = null;
            } else {
              _tmpTittle = _cursor.getString(_cursorIndexOfTittle);
            }
            final Integer _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getInt(_cursorIndexOfVideoId);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpChronosMetadataId;
            if (_cursor.isNull(_cursorIndexOfChronosMetadataId)) {
              _tmpChronosMetadataId = null;
            } else {
              _tmpChronosMetadataId = _cursor.getInt(_cursorIndexOfChronosMetadataId);
            }
            final String _tmpLessonCode;
            if (_cursor.isNull(_cursorIndexOfLessonCode)) {
              _tmpLessonCode = null;
            } else {
              _tmpLessonCode = _cursor.getString(_cursorIndexOfLessonCode);
            }
            // Argument order is title, video, localId, user, reflectionId, metadata, lessonCode,
            // the same order as the columns in the INSERT.
            _result = new IrisReflection(_tmpTittle,_tmpVideoId,_tmpId,_tmpUserId,_tmpReflectionId,_tmpChronosMetadataId,_tmpLessonCode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both steps run even when mapping throws, so the cursor is closed and the pooled
          // statement is returned in every case.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadByUserId(final int id, Continuation<? super List<IrisReflection>> continuation) {
    // There is no LIMIT or ORDER BY, so every row matching the user is returned, in whatever order
    // SQLite produces.
    final String _sql = "SELECT * from IrisReflection where user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<IrisReflection>>() {
      @Override
      public List<IrisReflection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfTittle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflectionId");
          final int _cursorIndexOfChronosMetadataId = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfLessonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCode");
          // Sizing the list by getCount avoids regrowth. When no row matches, the loop never runs
          // and an empty list is returned, not null.
          final List<IrisReflection> _result = new ArrayList<IrisReflection>(_cursor.getCount());
          // The cursor starts before the first row, so the first moveToNext lands on row one and
          // the loop stops after the last row.
          while(_cursor.moveToNext()) {
            final IrisReflection _item;
            final String _tmpTittle;
            if (_cursor.isNull(_cursorIndexOfTittle)) {
              _tmpTittle = null;
            } else {
              _tmpTittle = _cursor.getString(_cursorIndexOfTittle);
            }
            final Integer _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getInt(_cursorIndexOfVideoId);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpChronosMetadataId;
            if (_cursor.isNull(_cursorIndexOfChronosMetadataId)) {
              _tmpChronosMetadataId = null;
            } else {
              _tmpChronosMetadataId = _cursor.getInt(_cursorIndexOfChronosMetadataId);
            }
            final String _tmpLessonCode;
            if (_cursor.isNull(_cursorIndexOfLessonCode)) {
              _tmpLessonCode = null;
            } else {
              _tmpLessonCode = _cursor.getString(_cursorIndexOfLessonCode);
            }
            // Each row becomes a new entity appended in cursor order; for example, three rows with
            // user 7 produce a list of three reflections.
            _item = new IrisReflection(_tmpTittle,_tmpVideoId,_tmpId,_tmpUserId,_tmpReflectionId,_tmpChronosMetadataId,_tmpLessonCode);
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

  // Empty because every column is bound directly as a string or integer, so no type converter
  // classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
