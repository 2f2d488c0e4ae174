package com.draronor.discoverykit.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.draronor.discoverykit.database.dao.ChronosMetadataDao;
import com.draronor.discoverykit.database.dao.ChronosMetadataDao_Impl;
import com.draronor.discoverykit.database.dao.ReflectionDao;
import com.draronor.discoverykit.database.dao.ReflectionDao_Impl;
import com.draronor.discoverykit.database.dao.UserDao;
import com.draronor.discoverykit.database.dao.UserDao_Impl;
import com.draronor.discoverykit.database.dao.VideoDao;
import com.draronor.discoverykit.database.dao.VideoDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase, found by name at run time. createAllTables builds the
 * version 13 schema; onValidateSchema checks a migrated database against the same schema, column
 * by column, so both must change together, with the identity hash stored in room_master_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile UserDao _userDao;

  private volatile ReflectionDao _reflectionDao;

  private volatile VideoDao _videoDao;

  private volatile ChronosMetadataDao _chronosMetadataDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `IrisUser` (`userId` INTEGER, `idLocal` INTEGER PRIMARY KEY AUTOINCREMENT, `username` TEXT, `firstName` TEXT, `lastName` TEXT, `password` TEXT, `authStatus` INTEGER, `organizationId` INTEGER, `maxVideoQuality` TEXT, `videoQuality` TEXT, `lessonCodeRequired` TEXT, `anonymisedRequired` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `IrisReflection` (`title` TEXT, `video` INTEGER, `localId` INTEGER PRIMARY KEY AUTOINCREMENT, `user` INTEGER, `reflectionId` INTEGER, `metadata` INTEGER, `lessonCode` TEXT, FOREIGN KEY(`user`) REFERENCES `IrisUser`(`idLocal`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`metadata`) REFERENCES `ChronosMetadata`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `IrisVideo` (`localPath` TEXT, `recordStartTime` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `recordStopTime` INTEGER, `isRecorded` INTEGER, `sha256` TEXT, `durationSeconds` INTEGER, `versionRecorded` TEXT, `encryptionKey` TEXT, `isEncrypted` TEXT, `reflection` INTEGER, `isUploaded` INTEGER, `uploadedTime` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ChronosMetadata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `stoppedBy` TEXT, `recordedDate` TEXT, `camera` TEXT, `videoQuality` TEXT, `bluetoothMic` TEXT, `resolution` TEXT, `audioGain` REAL, `totalRecordingsThisAppSession` INTEGER DEFAULT 0)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f04205b56bd5e7861bc70618df08a83e')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `IrisUser`");
        db.execSQL("DROP TABLE IF EXISTS `IrisReflection`");
        db.execSQL("DROP TABLE IF EXISTS `IrisVideo`");
        db.execSQL("DROP TABLE IF EXISTS `ChronosMetadata`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        // IrisReflection's foreign keys only act (ON DELETE SET NULL) with this pragma on.
        db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsIrisUser = new HashMap<String, TableInfo.Column>(12);
        _columnsIrisUser.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("idLocal", new TableInfo.Column("idLocal", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("authStatus", new TableInfo.Column("authStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("organizationId", new TableInfo.Column("organizationId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("maxVideoQuality", new TableInfo.Column("maxVideoQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("videoQuality", new TableInfo.Column("videoQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("lessonCodeRequired", new TableInfo.Column("lessonCodeRequired", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("anonymisedRequired", new TableInfo.Column("anonymisedRequired", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrisUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIrisUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrisUser = new TableInfo("IrisUser", _columnsIrisUser, _foreignKeysIrisUser, _indicesIrisUser);
        final TableInfo _existingIrisUser = TableInfo.read(db, "IrisUser");
        if (!_infoIrisUser.equals(_existingIrisUser)) {
          return new RoomOpenHelper.ValidationResult(false, "IrisUser(com.draronor.discoverykit.model.IrisUser).\n"
                  + " Expected:\n" + _infoIrisUser + "\n"
                  + " Found:\n" + _existingIrisUser);
        }
        final HashMap<String, TableInfo.Column> _columnsIrisReflection = new HashMap<String, TableInfo.Column>(7);
        _columnsIrisReflection.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("video", new TableInfo.Column("video", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("localId", new TableInfo.Column("localId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("user", new TableInfo.Column("user", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("reflectionId", new TableInfo.Column("reflectionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("metadata", new TableInfo.Column("metadata", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("lessonCode", new TableInfo.Column("lessonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrisReflection = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysIrisReflection.add(new TableInfo.ForeignKey("IrisUser", "SET NULL", "NO ACTION", Arrays.asList("user"), Arrays.asList("idLocal")));
        _foreignKeysIrisReflection.add(new TableInfo.ForeignKey("ChronosMetadata", "SET NULL", "NO ACTION", Arrays.asList("metadata"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesIrisReflection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrisReflection = new TableInfo("IrisReflection", _columnsIrisReflection, _foreignKeysIrisReflection, _indicesIrisReflection);
        final TableInfo _existingIrisReflection = TableInfo.read(db, "IrisReflection");
        if (!_infoIrisReflection.equals(_existingIrisReflection)) {
          return new RoomOpenHelper.ValidationResult(false, "IrisReflection(com.draronor.discoverykit.model.IrisReflection).\n"
                  + " Expected:\n" + _infoIrisReflection + "\n"
                  + " Found:\n" + _existingIrisReflection);
        }
        final HashMap<String, TableInfo.Column> _columnsIrisVideo = new HashMap<String, TableInfo.Column>(13);
        _columnsIrisVideo.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("recordStartTime", new TableInfo.Column("recordStartTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("recordStopTime", new TableInfo.Column("recordStopTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("isRecorded", new TableInfo.Column("isRecorded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("sha256", new TableInfo.Column("sha256", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("versionRecorded", new TableInfo.Column("versionRecorded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("encryptionKey", new TableInfo.Column("encryptionKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("isEncrypted", new TableInfo.Column("isEncrypted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("reflection", new TableInfo.Column("reflection", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("uploadedTime", new TableInfo.Column("uploadedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrisVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIrisVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrisVideo = new TableInfo("IrisVideo", _columnsIrisVideo, _foreignKeysIrisVideo, _indicesIrisVideo);
        final TableInfo _existingIrisVideo = TableInfo.read(db, "IrisVideo");
        if (!_infoIrisVideo.equals(_existingIrisVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "IrisVideo(com.draronor.discoverykit.model.IrisVideo).\n"
                  + " Expected:\n" + _infoIrisVideo + "\n"
                  + " Found:\n" + _existingIrisVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsChronosMetadata = new HashMap<String, TableInfo.Column>(9);
        _columnsChronosMetadata.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("stoppedBy", new TableInfo.Column("stoppedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("recordedDate", new TableInfo.Column("recordedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("camera", new TableInfo.Column("camera", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("videoQuality", new TableInfo.Column("videoQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("bluetoothMic", new TableInfo.Column("bluetoothMic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("audioGain", new TableInfo.Column("audioGain", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("totalRecordingsThisAppSession", new TableInfo.Column("totalRecordingsThisAppSession", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChronosMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChronosMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChronosMetadata = new TableInfo("ChronosMetadata", _columnsChronosMetadata, _foreignKeysChronosMetadata, _indicesChronosMetadata);
        final TableInfo _existingChronosMetadata = TableInfo.read(db, "ChronosMetadata");
        if (!_infoChronosMetadata.equals(_existingChronosMetadata)) {
          return new RoomOpenHelper.ValidationResult(false, "ChronosMetadata(com.draronor.discoverykit.model.IrisChronosMetadata).\n"
                  + " Expected:\n" + _infoChronosMetadata + "\n"
                  + " Found:\n" + _existingChronosMetadata);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f04205b56bd5e7861bc70618df08a83e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "IrisUser","IrisReflection","IrisVideo","ChronosMetadata");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign keys are checked at commit, so the order of the deletes does not matter.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `IrisUser`");
      _db.execSQL("DELETE FROM `IrisReflection`");
      _db.execSQL("DELETE FROM `IrisVideo`");
      _db.execSQL("DELETE FROM `ChronosMetadata`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReflectionDao.class, ReflectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, VideoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChronosMetadataDao.class, ChronosMetadataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ReflectionDao reflectionDao() {
    if (_reflectionDao != null) {
      return _reflectionDao;
    } else {
      synchronized(this) {
        if(_reflectionDao == null) {
          _reflectionDao = new ReflectionDao_Impl(this);
        }
        return _reflectionDao;
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public ChronosMetadataDao chronosMedatadaDao() {
    if (_chronosMetadataDao != null) {
      return _chronosMetadataDao;
    } else {
      synchronized(this) {
        if(_chronosMetadataDao == null) {
          _chronosMetadataDao = new ChronosMetadataDao_Impl(this);
        }
        return _chronosMetadataDao;
      }
    }
  }
}
