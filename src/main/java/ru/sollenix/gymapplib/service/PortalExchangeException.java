package ru.sollenix.gymapplib.service;

/**
 * An error answer of the sync portal, with its code.
 */
public class PortalExchangeException extends Exception {

    public enum Code {
        /** The portal does not know the user token sent. */
        USER_NOT_FOUND,
        /** The portal no longer accepts this app's exchange version. */
        API_VERSION_ERROR
    }

    private final Code code;

    public PortalExchangeException(Code code) {
        super("Portal error " + code);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
