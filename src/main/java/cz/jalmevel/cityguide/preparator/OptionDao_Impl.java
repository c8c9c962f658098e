/*
 * Stores, updates, deletes and looks up Option rows in a Room database. The constructor builds
 * three statement adapters on the given database: insert-or-replace, delete by guid, and update by
 * guid. Each write method runs its adapter inside one transaction, so a batch is committed whole
 * or not at all. getList builds an IN query with one placeholder per requested id and maps each
 * result row back into a new Option. The database and the adapters are created once per instance
 * and shared by every call.
 */
package cz.jalmevel.cityguide.preparator;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OptionDao_Impl extends OptionDao {
  private final RoomDatabase __db;

  // On a constraint conflict SQLite removes the existing row and writes the new one, so this
  // insert does not fail on a duplicate key.
  private final EntityInsertionAdapter<Option> __insertionAdapterOfOption;

  private final EntityDeletionOrUpdateAdapter<Option> __deletionAdapterOfOption;

  private final EntityDeletionOrUpdateAdapter<Option> __updateAdapterOfOption;

  public OptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOption = new EntityInsertionAdapter<Option>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Option` (`guid`,`sortIndex`,`iosPredicate`,`androidPredicate`,`value`,`name`,`type`,`iconId`,`iconUrl`,`optionControl`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Option value) {
        // Placeholders 1 to 10 follow the column order in the INSERT text, so reordering either
        // side silently writes values into the wrong columns.
        stmt.bindLong(1, value.getGuid());
        // Each nullable field is bound as SQL NULL explicitly, because passing a null Integer or
        // Long to bindLong would unbox it and throw NullPointerException.
        if (value.getSortIndex() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSortIndex());
        }
        if (value.getIosPredicate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIosPredicate());
        }
        if (value.getAndroidPredicate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAndroidPredicate());
        }
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getType());
        }
        if (value.getIconId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getIconId());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconUrl());
        }
        if (value.getOptionControl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getOptionControl());
        }
      }
    };
    this.__deletionAdapterOfOption = new EntityDeletionOrUpdateAdapter<Option>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Option` WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Option value) {
        // Only the guid is bound, so every other field of the passed Option is ignored when
        // choosing the row to delete.
        stmt.bindLong(1, value.getGuid());
      }
    };
    this.__updateAdapterOfOption = new EntityDeletionOrUpdateAdapter<Option>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement. The WHERE clause locates the
        // row by the object's own guid.
        return "UPDATE OR ABORT `Option` SET `guid` = ?,`sortIndex` = ?,`iosPredicate` = ?,`androidPredicate` = ?,`value` = ?,`name` = ?,`type` = ?,`iconId` = ?,`iconUrl` = ?,`optionControl` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Option value) {
        stmt.bindLong(1, value.getGuid());
        if (value.getSortIndex() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSortIndex());
        }
        if (value.getIosPredicate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIosPredicate());
        }
        if (value.getAndroidPredicate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAndroidPredicate());
        }
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getType());
        }
        if (value.getIconId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getIconId());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconUrl());
        }
        if (value.getOptionControl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getOptionControl());
        }
        // The eleventh placeholder feeds the WHERE clause. Because both it and placeholder 1 come
        // from getGuid, an update can never move a row to a different guid.
        stmt.bindLong(11, value.getGuid());
      }
    };
  }

  @Override
  public void insert(final Option... t) {
    // Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOption.insert(t);
      // Marked successful only after the adapter returns. If inserting any element throws,
      // endTransaction in finally rolls the batch back. For example, if the third of three options
      // fails, none is stored.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<? extends Option> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOption.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Option... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element; an Option whose guid has no row simply
      // affects nothing.
      __deletionAdapterOfOption.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Option... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per element inside the same transaction. An Option whose guid matches
      // no row changes nothing and raises no error.
      __updateAdapterOfOption.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Option> getList(final List<Long> prefs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // For three ids the finished SQL is "SELECT * from Option WHERE guid IN (?,?,?)". An empty
    // list produces zero placeholders and zero arguments.
    _stringBuilder.append(" from Option WHERE guid IN (");
    final int _inputSize = prefs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite arguments are 1-based. A null id is bound as NULL, and NULL never compares equal in
    // IN, so it adds no rows. Duplicate ids also add nothing, since IN matches each row at most
    // once.
    int _argIndex = 1;
    for (Long _item : prefs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop. Each lookup throws if the result lacks
      // that column, which happens when the query and the table schema disagree.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfSortIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "sortIndex");
      final int _cursorIndexOfIosPredicate = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPredicate");
      final int _cursorIndexOfAndroidPredicate = CursorUtil.getColumnIndexOrThrow(_cursor, "androidPredicate");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfOptionControl = CursorUtil.getColumnIndexOrThrow(_cursor, "optionControl");
      // The cursor's row count is used only as the list's initial capacity. The rows come back in
      // whatever order SQLite returns them, not in the order of prefs.
      final List<Option> _result = new ArrayList<Option>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Option _item_1;
        final long _tmpGuid;
        _tmpGuid = _cursor.getLong(_cursorIndexOfGuid);
        final Integer _tmpSortIndex;
        // Nullable integer columns are checked with isNull first, so a NULL stays null in the
        // Option instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfSortIndex)) {
          _tmpSortIndex = null;
        } else {
          _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
        }
        final String _tmpIosPredicate;
        _tmpIosPredicate = _cursor.getString(_cursorIndexOfIosPredicate);
        final String _tmpAndroidPredicate;
        _tmpAndroidPredicate = _cursor.getString(_cursorIndexOfAndroidPredicate);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final Integer _tmpIconId;
        if (_cursor.isNull(_cursorIndexOfIconId)) {
          _tmpIconId = null;
        } else {
          _tmpIconId = _cursor.getInt(_cursorIndexOfIconId);
        }
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        // optionControl is read as a Long, unlike the Integer columns above. This mirrors the Long
        // the insert and update adapters bind for it.
        final Long _tmpOptionControl;
        if (_cursor.isNull(_cursorIndexOfOptionControl)) {
          _tmpOptionControl = null;
        } else {
          _tmpOptionControl = _cursor.getLong(_cursorIndexOfOptionControl);
        }
        // Argument order must match the Option constructor exactly. Several neighbouring
        // parameters share a type, so a swap would compile and still assign values to the wrong
        // fields.
        _item_1 = new Option(_tmpGuid,_tmpSortIndex,_tmpIosPredicate,_tmpAndroidPredicate,_tmpValue,_tmpName,_tmpType,_tmpIconId,_tmpIconUrl,_tmpOptionControl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs even when mapping throws. The cursor is closed, and the pooled query is handed back
      // to Room, so _statement must not be touched afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
