// Stand-in for the SmartFox 2X client API: the checked exception its listeners and readers throw.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }
}
