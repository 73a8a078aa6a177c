// Stand-in for Firebase's DatabaseError: a code and a message.
package com.google.firebase.database;

/**
 * Only two of Firebase's error codes are defined in this stub; Firebase's DatabaseError defines
 * many more.
 */
public class DatabaseError {
    public static final int OVERRIDDEN_BY_SET = -9;
    public static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
