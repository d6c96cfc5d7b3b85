package com.ktplay.open;

/**
 * Stand-in for the KTPlay SDK's KTError (a community service, not part of this project): why a
 * call failed.
 */
public class KTError {
}
