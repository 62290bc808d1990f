package com.project.oula.util;

/**
 * 微信
 */

public class WXLogin_Event {
}
