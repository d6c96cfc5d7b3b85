/*
 * A checked exception that carries only a message, with no cause.
 */
package com.lannorio.sdk.base.Exception;

public class OasisSdkException extends Exception {

    public OasisSdkException(String message) {
        super(message);
    }
}
