/*
 * Wraps a NativeStatement with status codes: step, count and size return -1 when no statement is
 * held and -2 when the native call throws. Other methods fail in different ways: getString returns
 * null, getInt throws on a missing statement, and reset, clearBinding and the bind calls throw
 * NullPointerException when closed. Those methods rethrow only NullPointerException,
 * MiUiFailedException and, for blobs, IllegalArgumentException, and print and swallow other
 * exceptions. close drops the statement, so it must be the last call.
 */
package com.xiaomi.util;

public class StatementHandle {
    public static final int RESULT_NO_ROW = 0;
    public static final int RESULT_ROW = 1;
    /**
     * Set to null by close; each method checks it, either returning a code or throwing.
     */
    private NativeStatement statement;

    public StatementHandle(NativeStatement stmt) {
        super();
        this.statement = stmt;
    }

    /**
     * The field is cleared even when the native call throws, and a second close returns at once.
     */
    public void close() {
        if (this.statement == null) {
            return;
        }

        try {
            this.statement.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.statement = null;
    }

    public int step() {
        if (this.statement == null) {
            return -1;
        }

        int result = 0;
        try {
            result = this.statement.b();
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }
        return result;
    }

    public void reset() {
        // getClass throws NullPointerException on a closed handle before any native call is made.
        this.statement.getClass();

        try {
            this.statement.e();
        } catch (NullPointerException e) {
            throw e;
        } catch (MiUiFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int count() {
        if (this.statement == null) {
            return -1;
        }

        int result = 0;
        try {
            result = this.statement.c();
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }
        return result;
    }

    public int size() {
        if (this.statement == null) {
            return -1;
        }

        int result = 0;
        try {
            result = this.statement.d();
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }
        return result;
    }

    /**
     * Returns null both when closed and when the native read throws.
     */
    public String getString(int column) {
        if (this.statement == null) {
            return null;
        }

        String result = null;
        try {
            result = this.statement.b(column);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void clearBinding(int index) {
        this.statement.getClass();

        try {
            this.statement.c(index);
        } catch (NullPointerException e) {
            throw e;
        } catch (MiUiFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the native read fails with anything other than NullPointerException.
     */
    public int getInt(int column) {
        if (this.statement == null) {
            throw new NullPointerException("k null stmt.");
        }

        int result = 0;
        try {
            result = this.statement.a(column);
        } catch (NullPointerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void bindLong(int index, long value) {
        this.statement.getClass();

        try {
            this.statement.a(index, value);
        } catch (NullPointerException e) {
            throw e;
        } catch (MiUiFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDouble(int index, double value) {
        this.statement.getClass();

        try {
            this.statement.a(index, value);
        } catch (NullPointerException e) {
            throw e;
        } catch (MiUiFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindString(int index, String str) {
        this.statement.getClass();

        try {
            this.statement.a(index, str);
        } catch (NullPointerException e) {
            throw e;
        } catch (MiUiFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also lets IllegalArgumentException from the native bind reach the caller.
     */
    public void bindBlob(int index, byte[] blob) {
        this.statement.getClass();

        try {
            this.statement.a(index, blob);
        } catch (NullPointerException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (MiUiFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
