/*
 * Tests DBTOnlineConfigAgent's parameter sync and its lookup order. setUp clears the server's
 * parameters for the package, so each test begins with none. The synced JSON is read from the
 * agent's shared preferences. The first two tests start the app and wait until StandInServer's
 * values appear in that JSON. The last test fills the preferences by hand and checks which source
 * a value comes from.
 */
package com.weltaria.common.onlineconfig;

import com.weltaria.AppRun;
import android.app.Application;
import android.content.SharedPreferences;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.weltaria.Idle;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OnlineConfigTest extends AppRun {
    Application app;
    StandInServer server;
    SharedPreferences saved;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.get();
        server.forget(app.getPackageName());
        saved = app.getSharedPreferences(DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, 0);
    }

    boolean synced(String text) {
        return saved.getString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "").contains(text);
    }

    @Test
    public void appStartSyncsTheParametersThatTheAppThenReads() throws Exception {
        server.params(app.getPackageName()).put("chapin_time", "30");
        // The query list keeps earlier tests' queries, so the size taken here marks the one that
        // this start sends.
        int before = server.queries().size();

        UserApp.curApp().onAppStart();
        // The sync runs in the background, so the test waits up to 10000 for the saved JSON to
        // hold the value.
        assertTrue(Idle.until(() -> synced("\"chapin_time\":\"30\""), 10000));
        assertEquals("30", BaseActivityHelper.getOnlineConfigParams(app, "chapin_time"));

        Map<String, String> query = server.queries().get(before);
        assertEquals(app.getPackageName(), query.get("pkg"));
        assertEquals("official", query.get("chnl"));
        assertEquals("1.0", query.get("appVer"));
        assertEquals("weltaria-number", query.get("umengId"));
    }

    @Test
    public void aReplyWithoutParametersIsRetried() throws Exception {
        UserApp.curApp().onAppStart();
        assertTrue(Idle.until(() -> !server.queries().isEmpty()
                && app.getPackageName().equals(server.queries().get(server.queries().size() - 1).get("pkg")), 10000));
        // The reply carried no parameters, so no JSON was saved.
        assertEquals("", saved.getString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, ""));

        server.params(app.getPackageName()).put("NO_BANNER_DAY", "3");
        // A parameter added afterwards is still picked up, which only a repeated query can do.
        assertTrue(Idle.until(() -> synced("NO_BANNER_DAY"), 10000));
        assertEquals("3", BaseActivityHelper.getOnlineConfigParams("NO_BANNER_DAY"));
    }

    @Test
    public void aValueComesFromMemoryThenSavedJsonThenUmeng() {
        DBTOnlineConfigAgent.init(app, null);
        // PolicyUrl is placed only in the agent's saved JSON, and FINDPWD_HINT only in
        // OnlineConfigAgent's preferences.
        saved.edit().putString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "{\"PolicyUrl\":\"https://a\"}").commit();
        app.getSharedPreferences(OnlineConfigAgent.PREFS_NAME, 0).edit().putString("FINDPWD_HINT", "ask us").commit();

        assertEquals("https://a", DBTOnlineConfigAgent.getConfigParams("PolicyUrl"));
        assertEquals("ask us", DBTOnlineConfigAgent.getConfigParams("FINDPWD_HINT"));
        saved.edit().putString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "{\"PolicyUrl\":\"https://b\"}").commit();
        // After the first read the value is held in memory, so changing the saved JSON no longer
        // changes the answer.
        assertEquals("https://a", DBTOnlineConfigAgent.getConfigParams("PolicyUrl"));
        // A key found in none of the sources answers an empty string.
        assertEquals("", DBTOnlineConfigAgent.getConfigParams("missing"));
    }
}
