package com.obratix.android.uo;

/**
 * An error code and its message, as handed to the game's callbacks.
 */
public class ObraTixError {

    private final int errorCode;
    private final String errorMessage;

    public ObraTixError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ObraTixError{" + errorCode + ", " + errorMessage + "}";
    }
}
