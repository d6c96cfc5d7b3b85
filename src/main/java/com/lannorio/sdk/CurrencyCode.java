package com.lannorio.sdk;

/** Currency of a purchase; the shop screens receive its name as a string extra. */
public enum CurrencyCode {
    JPY
}
