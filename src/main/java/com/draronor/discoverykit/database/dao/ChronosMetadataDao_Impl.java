/*
 * Maps IrisChronosMetadata objects to and from rows of the SQLite table ChronosMetadata through
 * Room. The constructor builds two statement adapters on the shared RoomDatabase. insertAll and
 * updateMetadata hand entities to these adapters inside a write transaction, and loadMetadataById
 * turns a single queried row back into an entity by column name. Each public operation is a
 * suspending call: CoroutinesRoom.execute runs the Callable and resumes the passed Continuation
 * with its result. Nullable fields map to SQL NULL in both directions, so any column value may be
 * absent.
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

import com.draronor.discoverykit.model.IrisChronosMetadata;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChronosMetadataDao_Impl implements ChronosMetadataDao {
  // Shared by both adapters and every query. Each method opens its own transaction or cursor on
  // it, so the DAO keeps no per-call state.
  private final RoomDatabase db;

  // Reused for every insert: the statement text from createQuery is compiled once and rebound for
  // each entity.
  private final EntityInsertionAdapter<IrisChronosMetadata> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<IrisChronosMetadata> updateAdapter;

  public ChronosMetadataDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<IrisChronosMetadata>(db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, abort the statement and
        // throw, instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `ChronosMetadata` (`id`,`stoppedBy`,`recordedDate`,`camera`,`videoQuality`,`bluetoothMic`,`resolution`,`audioGain`,`totalRecordingsThisAppSession`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisChronosMetadata value) {
        // Placeholder order in bind must match the column list in createQuery, so index 1 is id
        // and index 9 is totalRecordingsThisAppSession. A null id binds NULL, which SQLite
        // replaces with a new key when id is the table's INTEGER PRIMARY KEY.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getStoppedBy() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoppedBy());
        }
        if (value.getRecordedDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordedDate());
        }
        if (value.getCamera() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCamera());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoQuality());
        }
        if (value.getBluetoothMic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBluetoothMic());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResolution());
        }
        if (value.getAudioGain() == null) {
          stmt.bindNull(8);
        } else {
          // audioGain is stored with bindDouble as a REAL value; a null gain binds SQL NULL
          // instead.
          stmt.bindDouble(8, value.getAudioGain());
        }
        if (value.getTotalRecordingsThisAppSession() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalRecordingsThisAppSession());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<IrisChronosMetadata>(db) {
      @Override
      public String createQuery() {
        // The SET list rewrites every column, including id, and the WHERE clause picks the row by
        // the entity's current id.
        return "UPDATE OR ABORT `ChronosMetadata` SET `id` = ?,`stoppedBy` = ?,`recordedDate` = ?,`camera` = ?,`videoQuality` = ?,`bluetoothMic` = ?,`resolution` = ?,`audioGain` = ?,`totalRecordingsThisAppSession` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisChronosMetadata value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getStoppedBy() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoppedBy());
        }
        if (value.getRecordedDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordedDate());
        }
        if (value.getCamera() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCamera());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoQuality());
        }
        if (value.getBluetoothMic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBluetoothMic());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResolution());
        }
        if (value.getAudioGain() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getAudioGain());
        }
        if (value.getTotalRecordingsThisAppSession() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalRecordingsThisAppSession());
        }
        // Index 10 fills the WHERE id = ? placeholder. When id is null the comparison id = NULL is
        // never true in SQL, so the update changes no row and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getId());
        }
      }
    };
  }

  @Override
  public Object insertAll(final IrisChronosMetadata metadata,
      Continuation<? super Long> continuation) {
    // The true flag marks this as a write, so Room runs the Callable on its transaction executor;
    // the explicit begin/end pair then wraps the single insert.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // insertAndReturnId returns the SQLite row id of the new row. Under the ABORT rule a
          // conflict throws instead, setTransactionSuccessful is skipped, and endTransaction in
          // the finally block rolls the insert back.
          long _result = insertionAdapter.insertAndReturnId(metadata);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateMetadata(final IrisChronosMetadata[] metadata,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handleMultiple runs the update once per array element and sums the changed-row counts,
          // which this method discards; an empty array updates nothing. Because all elements share
          // one transaction, an abort on any element also undoes the earlier ones.
          updateAdapter.handleMultiple(metadata);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadMetadataById(final int id,
      Continuation<? super IrisChronosMetadata> continuation) {
    // LIMIT 1 returns at most one row even if id values repeat.
    final String _sql = "SELECT * from ChronosMetadata where id = ? LIMIT 1";
    // The query comes from Room's shared pool and has one bind slot. It is released in the finally
    // block after the cursor closes, so it must not be used once the call finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // CoroutinesRoom.execute cancels this signal if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read, so no transaction is opened for it.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<IrisChronosMetadata>() {
      @Override
      public IrisChronosMetadata call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are looked up by name, so the mapping does not depend on the column order of
          // SELECT *. A missing column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStoppedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "stoppedBy");
          final int _cursorIndexOfRecordedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedDate");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfBluetoothMic = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetoothMic");
          final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAudioGain = CursorUtil.getColumnIndexOrThrow(_cursor, "audioGain");
          final int _cursorIndexOfTotalRecordingsThisAppSession = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRecordingsThisAppSession");
          final IrisChronosMetadata _result;
          // On an empty result moveToFirst returns false, so an unknown id yields null rather than
          // an exception.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpStoppedBy;
            if (_cursor.isNull(_cursorIndexOfStoppedBy)) {
              _tmpStoppedBy = null;
            } else {
              _tmpStoppedBy = _cursor.getString(_cursorIndexOfStoppedBy);
            }
            final String _tmpRecordedDate;
            if (_cursor.isNull(_cursorIndexOfRecordedDate)) {
              _tmpRecordedDate = null;
            } else {
              _tmpRecordedDate = _cursor.getString(_cursorIndexOfRecordedDate);
            }
            final String _tmpCamera;
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpCamera = null;
            } else {
              _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpBluetoothMic;
            if (_cursor.isNull(_cursorIndexOfBluetoothMic)) {
              _tmpBluetoothMic = null;
            } else {
              _tmpBluetoothMic = _cursor.getString(_cursorIndexOfBluetoothMic);
            }
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final Float _tmpAudioGain;
            if (_cursor.isNull(_cursorIndexOfAudioGain)) {
              _tmpAudioGain = null;
            } else {
              // audioGain is read back through getFloat into a Float, the type the constructor
              // takes for that argument.
              _tmpAudioGain = _cursor.getFloat(_cursorIndexOfAudioGain);
            }
            final Integer _tmpTotalRecordingsThisAppSession;
            if (_cursor.isNull(_cursorIndexOfTotalRecordingsThisAppSession)) {
              _tmpTotalRecordingsThisAppSession = null;
            } else {
              _tmpTotalRecordingsThisAppSession = _cursor.getInt(_cursorIndexOfTotalRecordingsThisAppSession);
            }
            // Constructor arguments follow the column order of the INSERT statement, from id
            // through totalRecordingsThisAppSession.
            _result = new IrisChronosMetadata(_tmpId,_tmpStoppedBy,_tmpRecordedDate,_tmpCamera,_tmpVideoQuality,_tmpBluetoothMic,_tmpResolution,_tmpAudioGain,_tmpTotalRecordingsThisAppSession);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both steps run even when mapping throws, and the cursor is closed before the pooled
          // statement goes back to the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because every column is bound directly as a string, integer or floating-point value, so
  // no type converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
