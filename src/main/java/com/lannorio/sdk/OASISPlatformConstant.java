package com.lannorio.sdk;

public class OASISPlatformConstant {

    /** The SDK's display languages; the names travel as text in intent extras. */
    public enum Language {
        EN, ZH, TW, JA
    }
}
