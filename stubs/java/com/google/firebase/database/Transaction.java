// Stand-in for Firebase's Transaction: success writes the MutableData, abort writes nothing.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot);
    }

    /**
     * Unlike Firebase's Result, which has a public isSuccess(), this one keeps success and value
     * package-private.
     */
    public static class Result {
        final boolean success;
        final Object value;

        Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.value);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
