/*
 * Wraps an SQLiteDatabase opened through DatabaseOpener behind status codes: open returns 0 on
 * success, -1 when opening throws and -2 for an empty path. prepare hands out a Statement that
 * stores 1-based string bindings, runs its SQL as a raw query on execute and walks rows with step,
 * each returning 1 for a row, 0 for none and -1 when nothing can run. Corruption exceptions pass
 * through unchanged; other cursor failures wait half a second and are rethrown unchecked.
 */
package com.xiaomi.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseWrapper {
	/**
	 * Guards open and close; open while this is true does nothing and returns 0.
	 */
	private boolean opened;
	private SQLiteDatabase database;
	private String databasePath;

	public DatabaseWrapper() {
		this.database = null;
		this.databasePath = null;
		this.opened = false;
	}

	/**
	 * Returns the text after the last separator, e.g. "/data/x.db" gives "x.db"; empty input gives
	 * "" and a path with no separator is returned whole.
	 */
	private String baseName(String path) {
		String result;
		if (TextUtils.isEmpty(path)) {
			result = "";
		} else {
			int separatorIndex = path.lastIndexOf(File.separatorChar);
			if (separatorIndex < 0) {
				result = path;
			} else {
				result = path.substring(separatorIndex + 1);
			}
		}
		return result;
	}

	private void deleteDatabaseFile() {
		if (!TextUtils.isEmpty(this.databasePath)) {
			try {
				this.close();
				new File(this.databasePath).delete();
			} catch (Exception ignored) {
			}
		}

	}

	/**
	 * Does nothing unless opened, so a second call has no effect.
	 */
	public void close() {
		if (this.opened) {
			if (this.database != null) {
				this.database.close();
			}

			this.databasePath = null;
			this.database = null;
			this.opened = false;
		}

	}

	public int open(String path) {
		int result = 0;
		if (!TextUtils.isEmpty(path)) {
			if (!this.opened) {
				try {
					// The path is recorded only after DatabaseOpener returns, and opened is set
					// only when nothing was caught.
					database = DatabaseOpener.openDatabaseSafely(path);
					this.databasePath = path;
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}

				if (result == 0) {
					this.opened = true;
				}
			}
		} else {
			result = -2;
		}

		return result;
	}

	/**
	 * Returns null when no database is held; a Statement reads the outer database on each execute,
	 * so after close it returns -1.
	 */
	public Statement prepare(String sql) {
		return this.database == null ? null : new Statement(sql);
	}


	public class Statement {
		public static final int RESULT_NO_ROW = 0;
		public static final int RESULT_ROW = 1;

		private String sql;
		private Cursor cursor;
		private boolean finalized;
		/**
		 * Position to string value; only bindString fills it, and it persists across executes
		 * until clearBindings.
		 */
		private Map bindings;

		public Statement(String sql) {
			this.cursor = null;
			this.finalized = false;
			this.bindings = new HashMap();
			this.sql = sql;
		}


		private void finish() {
			try {
				this.finalized = true;
				this.reset();
				deleteDatabaseFile();
			} catch (Exception ignored) {
			}

		}

		/**
		 * Closing the cursor and dropping the SQL makes execute return -1 and bindString throw
		 * from then on.
		 */
		public void reset() {
			Cursor c = this.cursor;
			this.cursor = null;
			if (c != null) {
				c.close();
			}

			this.sql = null;
		}

		public int execute() {
			if (DatabaseWrapper.this.database != null && this.sql != null) {
				// Any cursor from an earlier execute is closed before the new query replaces it.
				this.closeCursor();
				if (this.bindings.isEmpty()) {
					try {
						this.cursor = DatabaseWrapper.this.database.rawQuery(this.sql, null);
					} catch (SQLiteDatabaseCorruptException e) {
						throw e;
					} catch (Exception e) {
						try {
							// Pauses half a second before rethrowing, the same wait used for every
							// non-corruption cursor failure in this class.
							Thread.sleep(500L);
						} catch (InterruptedException ignored) {
						}
						throw new RuntimeException(e);
					}
				} else {
					// Bindings are keyed by 1-based position; lay them out in position order.
					List entries = new ArrayList();
					entries.addAll(this.bindings.entrySet());
					Collections.sort(entries, new EntryKeyComparator(this));
					// The highest bound position sets the argument count, so bindings {1:"a",
					// 3:"c"} give args {"a", null, "c"}.
					int argCount = ((Integer) ((Map.Entry) entries.get(entries.size() - 1)).getKey()).intValue();
					String[] args = new String[argCount];
					int entryIndex = 0;
					for (int i = 0; i < argCount; ++i) {
						Object entry;
						if (entryIndex < entries.size()) {
							entry = entries.get(entryIndex);
						} else {
							entry = null;
						}

						args[i] = null;
						// Gaps stay null because an entry is only used, and passed, when its key
						// matches position i + 1.
						if (entry != null && ((Integer) ((Map.Entry) entry).getKey()).intValue() == i + 1) {
							args[i] = (String) ((Map.Entry) entry).getValue();
							++entryIndex;
						}
					}

					try {
						this.cursor = DatabaseWrapper.this.database.rawQuery(this.sql, args);
					} catch (SQLiteDatabaseCorruptException e) {
						throw e;
					} catch (Exception e) {
						try {
							Thread.sleep(500L);
						} catch (InterruptedException ignored) {
						}
						throw new RuntimeException(e);
					}
				}

				// Returns 1 only when moveToFirst lands on a row, leaving the cursor there for
				// getInt and getString.
				if (this.cursor == null) {
					return 0;
				} else {
					boolean hasFirst;
					try {
						hasFirst = this.cursor.moveToFirst();
					} catch (SQLiteDatabaseCorruptException e) {
						throw e;
					} catch (Exception e) {
						try {
							Thread.sleep(500L);
						} catch (InterruptedException ignored) {
						}
						throw new RuntimeException(e);
					}

					if (hasFirst) {
						boolean afterLast;
						try {
							afterLast = this.cursor.isAfterLast();
						} catch (Exception e) {
							try {
								Thread.sleep(500L);
							} catch (InterruptedException ignored) {
							}
							throw new RuntimeException(e);
						}

						if (afterLast) {
							return 0;
						}

						return 1;
					}

					return 0;
				}
			} else {
				return -1;
			}
		}

		public void clearBindings() {
			this.bindings.clear();
		}

		/**
		 * Advances one row; returns -1 when execute has not produced a cursor.
		 */
		public int step() {
			if (this.cursor == null) {
				return -1;
			}

			boolean hasNext;
			try {
				hasNext = this.cursor.moveToNext();
			} catch (SQLiteDatabaseCorruptException e) {
				throw e;
			} catch (Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException ignored) {
				}
				throw new RuntimeException(e);
			}

			if (hasNext) {
				boolean afterLast;
				try {
					afterLast = this.cursor.isAfterLast();
				} catch (Exception e) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException ignored) {
					}
					throw new RuntimeException(e);
				}

				if (afterLast) {
					return 0;
				}

				return 1;
			}

			return 0;
		}

		public int closeCursor() {
			// The field is cleared before close so no stale cursor stays referenced; the method
			// returns 0 whenever it completes.
			Cursor c = this.cursor;
			this.cursor = null;
			if (c != null) {
				c.close();
			}

			return 0;
		}

		/**
		 * Reads a column of the current row; unlike getString it throws when no query has run.
		 */
		public int getInt(int position) {
			if (this.cursor == null) {
				throw new NullPointerException("k null stmt.");
			}

			int value;
			try {
				value = this.cursor.getInt(position);
			} catch (Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException ignored) {
				}
				throw new RuntimeException(e);
			}

			return value;
		}

		/**
		 * Only string bindings are supported; bindNull, bindLong, bindDouble and bindBlob throw on
		 * every call.
		 */
		@Deprecated
		public void bindNull(int position) {
			throw new RuntimeException("@Deprecated function.");
		}

		@Deprecated
		public void bindLong(int position, long val) {
			throw new RuntimeException("@Deprecated function.");
		}

		@Deprecated
		public void bindDouble(int position, double val) {
			throw new RuntimeException("@Deprecated function.");
		}

		/**
		 * Binding after reset throws; binding the same position twice keeps the last value.
		 */
		public void bindString(int position, String val) {
			if (this.sql == null) {
				throw new NullPointerException("BadDatebase: " + this.finalized);
			} else {
				this.bindings.put(position, val);
			}
		}

		@Deprecated
		public void bindBlob(int position, byte[] val) {
			throw new RuntimeException("@Deprecated function.");
		}

		/**
		 * Returns null instead of throwing when no query has run.
		 */
		public String getString(int position) {
			if (this.cursor == null) {
				return null;
			} else {
				try {
					return this.cursor.getString(position);
				} catch (Exception e) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException ignored) {
					}
					throw new RuntimeException(e);
				}
			}
		}
	}

}
