package com.lannorio.sdk.base.entity;

import java.io.Serializable;

/**
 * Settings of one pay way; the pay screens read none of them.
 */
public class PayConfigInfo implements Serializable {
}
