/*
 * Part of the server stand-in: the server's user accounts, and deleting one (user_log_off). A test
 * adds the users it needs to users.
 */
package com.draravex.ciyuanlj.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountEndpoints {
    /** Ids of the users the server knows. */
    public final Set<String> users = ConcurrentHashMap.newKeySet();

    AccountEndpoints(StubServer server) {
        server.route("api_user/user_log_off", r -> {
            users.remove(r.field("id_user"));
            return StubServer.status("1001", "注销成功");
        });
    }
}
