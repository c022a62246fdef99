// Stand-in for the Qiyu (网易七鱼) customer-service SDK, which is not served; it records requests and shows nothing.
package com.qiyukf.unicorn.api;

/**
 * Holds no settings, unlike Qiyu's YSFOptions.
 */
public class YSFOptions {
}
