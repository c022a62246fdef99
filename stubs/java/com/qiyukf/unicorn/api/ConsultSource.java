// Stand-in for the Qiyu (网易七鱼) customer-service SDK, which is not served; it records requests and shows nothing.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public String uri;
    public String title;
    public String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
