/*
 * Subclasses the JPush common service unchanged, so its inherited behavior applies.
 */
package com.project.oula;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
