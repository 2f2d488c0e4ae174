package com.draronor.discoverykit.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.draronor.discoverykit.model.IrisUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the IrisUser table. Two properties are stored under other column names:
 * authStatusdb in authStatus and lessonCodeSetting in lessonCodeRequired. insertAll and usersCount
 * block the calling thread, which must not be the main thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<IrisUser> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<IrisUser> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<IrisUser> updateAdapter;

  public UserDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<IrisUser>(db) {
      @Override
      public String createQuery() {
        // OR IGNORE: on a key conflict nothing is inserted and insertAndReturnId gives -1.
        return "INSERT OR IGNORE INTO `IrisUser` (`userId`,`idLocal`,`username`,`firstName`,`lastName`,`password`,`authStatus`,`organizationId`,`maxVideoQuality`,`videoQuality`,`lessonCodeRequired`,`anonymisedRequired`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisUser value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
        if (value.getIdLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdLocal());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getAuthStatusdb() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAuthStatusdb());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getOrganizationId());
        }
        if (value.getMaxVideoQuality() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMaxVideoQuality());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoQuality());
        }
        if (value.getLessonCodeSetting() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLessonCodeSetting());
        }
        final int _tmp = value.getAnonymisedRequired() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<IrisUser>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IrisUser` WHERE `idLocal` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisUser value) {
        if (value.getIdLocal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getIdLocal());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<IrisUser>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `IrisUser` SET `userId` = ?,`idLocal` = ?,`username` = ?,`firstName` = ?,`lastName` = ?,`password` = ?,`authStatus` = ?,`organizationId` = ?,`maxVideoQuality` = ?,`videoQuality` = ?,`lessonCodeRequired` = ?,`anonymisedRequired` = ? WHERE `idLocal` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IrisUser value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
        if (value.getIdLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdLocal());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getAuthStatusdb() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAuthStatusdb());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getOrganizationId());
        }
        if (value.getMaxVideoQuality() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMaxVideoQuality());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoQuality());
        }
        if (value.getLessonCodeSetting() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLessonCodeSetting());
        }
        final int _tmp = value.getAnonymisedRequired() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getIdLocal() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getIdLocal());
        }
      }
    };
  }

  @Override
  public long insertAll(final IrisUser user) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(user);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Object updateUsers(final IrisUser[] users, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapter.handleMultiple(users);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final IrisUser user, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        db.beginTransaction();
        try {
          int _total = 0;
          _total += deletionAdapter.handle(user);
          db.setTransactionSuccessful();
          return _total;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<IrisUser>> usersInDatabase() {
    final String _sql = "SELECT * FROM IrisUser u";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs the query again whenever IrisUser changes while it is observed.
    return db.getInvalidationTracker().createLiveData(new String[]{"IrisUser"}, false, new Callable<List<IrisUser>>() {
      @Override
      public List<IrisUser> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "idLocal");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfAuthStatusdb = CursorUtil.getColumnIndexOrThrow(_cursor, "authStatus");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfMaxVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVideoQuality");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfLessonCodeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCodeRequired");
          final int _cursorIndexOfAnonymisedRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymisedRequired");
          final List<IrisUser> _result = new ArrayList<IrisUser>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisUser _item;
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Integer _tmpAuthStatusdb;
            if (_cursor.isNull(_cursorIndexOfAuthStatusdb)) {
              _tmpAuthStatusdb = null;
            } else {
              _tmpAuthStatusdb = _cursor.getInt(_cursorIndexOfAuthStatusdb);
            }
            final Integer _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            }
            final String _tmpMaxVideoQuality;
            if (_cursor.isNull(_cursorIndexOfMaxVideoQuality)) {
              _tmpMaxVideoQuality = null;
            } else {
              _tmpMaxVideoQuality = _cursor.getString(_cursorIndexOfMaxVideoQuality);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpLessonCodeSetting;
            if (_cursor.isNull(_cursorIndexOfLessonCodeSetting)) {
              _tmpLessonCodeSetting = null;
            } else {
              _tmpLessonCodeSetting = _cursor.getString(_cursorIndexOfLessonCodeSetting);
            }
            final boolean _tmpAnonymisedRequired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnonymisedRequired);
            _tmpAnonymisedRequired = _tmp != 0;
            _item = new IrisUser(_tmpUserId,_tmpIdLocal,_tmpUsername,_tmpFirstName,_tmpLastName,_tmpPassword,_tmpAuthStatusdb,_tmpOrganizationId,_tmpMaxVideoQuality,_tmpVideoQuality,_tmpLessonCodeSetting,_tmpAnonymisedRequired);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int usersCount() {
    final String _sql = "SELECT COUNT(*) FROM IrisUser u";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object loadUserByName(final String username, Continuation<? super IrisUser> continuation) {
    final String _sql = "SELECT * FROM IrisUser u WHERE u.username = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    return loadOne(_statement, continuation);
  }

  @Override
  public Object loadUserById(final int id, Continuation<? super IrisUser> continuation) {
    final String _sql = "SELECT * FROM IrisUser u WHERE u.idLocal = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return loadOne(_statement, continuation);
  }

  /**
   * Runs a bound single-row query off the calling thread; null when no row matches. Releases the
   * statement.
   */
  private Object loadOne(final RoomSQLiteQuery _statement, Continuation<? super IrisUser> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<IrisUser>() {
      @Override
      public IrisUser call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "idLocal");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfAuthStatusdb = CursorUtil.getColumnIndexOrThrow(_cursor, "authStatus");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfMaxVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVideoQuality");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfLessonCodeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCodeRequired");
          final int _cursorIndexOfAnonymisedRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymisedRequired");
          final IrisUser _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Integer _tmpAuthStatusdb;
            if (_cursor.isNull(_cursorIndexOfAuthStatusdb)) {
              _tmpAuthStatusdb = null;
            } else {
              _tmpAuthStatusdb = _cursor.getInt(_cursorIndexOfAuthStatusdb);
            }
            final Integer _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            }
            final String _tmpMaxVideoQuality;
            if (_cursor.isNull(_cursorIndexOfMaxVideoQuality)) {
              _tmpMaxVideoQuality = null;
            } else {
              _tmpMaxVideoQuality = _cursor.getString(_cursorIndexOfMaxVideoQuality);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpLessonCodeSetting;
            if (_cursor.isNull(_cursorIndexOfLessonCodeSetting)) {
              _tmpLessonCodeSetting = null;
            } else {
              _tmpLessonCodeSetting = _cursor.getString(_cursorIndexOfLessonCodeSetting);
            }
            final boolean _tmpAnonymisedRequired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnonymisedRequired);
            _tmpAnonymisedRequired = _tmp != 0;
            _result = new IrisUser(_tmpUserId,_tmpIdLocal,_tmpUsername,_tmpFirstName,_tmpLastName,_tmpPassword,_tmpAuthStatusdb,_tmpOrganizationId,_tmpMaxVideoQuality,_tmpVideoQuality,_tmpLessonCodeSetting,_tmpAnonymisedRequired);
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
