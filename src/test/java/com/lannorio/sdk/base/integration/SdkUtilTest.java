/*
 * Checks SdkUtil's input rules for email, password and phone, and that the test environment counts
 * as the sandbox.
 */
package com.lannorio.sdk.base.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    @Test
    public void accountInputRules() {
        assertTrue(SdkUtil.isEmail("player.one@example.com"));
        // An address without a dot in its domain is rejected, and so is one containing a space.
        assertFalse(SdkUtil.isEmail("player@example"));
        assertFalse(SdkUtil.isEmail("play er@example.com"));

        // Six characters pass and five fail; twenty, symbols included, pass and twenty-one fail; a
        // space fails. Valid lengths therefore run from 6 to 20.
        assertTrue(SdkUtil.isPasswordValid("abc123"));
        assertTrue(SdkUtil.isPasswordValid("a!b@c#d$e%f^g&h*i(j)"));
        assertFalse(SdkUtil.isPasswordValid("abc12"));
        assertFalse(SdkUtil.isPasswordValid("abcdefghij0123456789x"));
        assertFalse(SdkUtil.isPasswordValid("abc 123"));

        // An 11-digit number passes; a short one with a plus sign fails.
        assertTrue(SdkUtil.isValidPhone("13800138000"));
        assertFalse(SdkUtil.isValidPhone("+86138"));
    }

    @Test
    public void theTestEnvironmentIsTheSandbox() {
        SdkUtil.setEnvironment("test");
        assertTrue(SdkUtil.isSandbox());
        SdkUtil.setEnvironment("online");
        assertFalse(SdkUtil.isSandbox());
    }
}
