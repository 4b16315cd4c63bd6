/*
 * Feeds raw reply strings straight into Parser, with null for the context and, in all but one
 * test, for the update listener, then checks the models or lists it returns. The cases pin down
 * how a refused sign-in, a non-JSON reply, an error object in place of a list and an update
 * request are each turned into results.
 */
package com.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.model.LoginModel;
import com.model.MainNotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply rules the sign-in, list and notification jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void signInReplies() {
        // A reply with is_login "0" yields no model at all. Unparsable text, on the next line,
        // still yields a model whose is_login is null, so callers must check both.
        assertNull(new Parser(null, "[{\"is_login\":\"0\"}]", null).parseLogin());
        assertNull(new Parser(null, "<html>busy</html>", null).parseLogin().getIs_login());
        LoginModel m = new Parser(null, "[{\"is_login\":\"1\",\"cid\":\"7\",\"cusername\":\"u\",\"cname\":\"C\",\"cemail\":\"e\","
                + "\"cmobno\":\"1\",\"database_name\":\"d\",\"server_ip\":\"s\",\"vc_password\":\"v\",\"gmt_time\":\"g\",\"is_TnC\":\"0\","
                + "\"token\":\"t\",\"auth_token\":\"a\",\"admin_user\":\"1\",\"changePassFlag\":0,\"saveDataDays\":30}]", null).parseLogin();
        assertEquals("1", m.getIs_login());
        assertEquals("a", m.getAuth_token());
        // changePassFlag arrives as the JSON number 0, not a string, and is read back as an int.
        assertEquals(0, m.getChangePassFlag());
        assertEquals("0", m.getIs_TnC());
    }

    @Test
    public void listErrorAndUpdateRequest() {
        final boolean[] asked = {false};
        Parser.UpdateApp listener = new Parser.UpdateApp() {
            @Override
            public void updateListener() {
                asked[0] = true;
            }
        };
        // An error_msg object in place of an array gives an empty list and leaves the listener
        // uncalled; the update_app reply below does call it.
        assertTrue(new Parser(null, "{\"error_msg\":\"Account lapsed\"}", listener).parseAllTaxiList().isEmpty());
        assertTrue(!asked[0]);
        new Parser(null, "[{\"update_app\":\"1\"}]", listener).parseAllTaxiList();
        assertTrue(asked[0]);
    }

    @Test
    public void notificationListsNeverNull() {
        MainNotificationModel m = new Parser(null, "{\"error_msg\":\"x\"}", null).parseNotificationList();
        assertTrue(m.getNewNotificationArrayList().isEmpty() && m.getOldNotificationArrayList().isEmpty());
    }
}
