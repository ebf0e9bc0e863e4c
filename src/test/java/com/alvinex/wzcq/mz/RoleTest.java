/*
 * Checks how a role that the game reports as a JSON string through submitExtendData reaches the
 * game service or the backend. Each test starts with a service version code and, in all but one
 * test, logs in uid 1001 first. With version 4008000 the role goes to the service as an
 * onEventTrack event, and with 4005000 it is stored by the backend instead. A report that fails is
 * kept in RoleInfoSP and sent again at the next login, and a role with no name is dropped.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.meizu.gamesdk.online.common.event.role.RoleInfoSP;

import java.util.Map;

import org.junit.Test;

public class RoleTest extends GameTest {

    /**
     * roleLevel is a JSON string and serverID is a number, and the tests expect them back as int 3
     * and as the string "12", so this one value checks both conversions.
     */
    private static final String ROLE = "{\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\","
            + "\"serverID\":12,\"vipLevel\":2,\"rolePower\":99}";

    @Test
    public void newServiceGetsTheRoleAsEvent() throws Exception {
        start(4008000);
        login("1001");

        game.submitExtendData(ROLE);

        Bundle event = waitForRequest("onEventTrack").bundle;
        assertEquals(3002, event.getInt("type"));
        Bundle role = event.getBundle("key_bundle_submit_role_info");
        assertEquals("r1", role.getString("roleId"));
        assertEquals("hero", role.getString("roleName"));
        assertEquals("12", role.getString("roleZone"));
        assertEquals(3, role.getInt("roleLevel"));
        assertEquals("1001", role.getString("uid"));
    }

    @Test
    public void olderServiceMakesTheBackendGetTheRole() throws Exception {
        start(4005000);
        login("1001");

        game.submitExtendData(ROLE);

        // The backend stores roles keyed by uid, and rolePower 99 arrives as the string "99"; no
        // event is sent because this service version is older.
        assertTrue(phone.until(() -> phone.backend.roles.containsKey("1001"), 15000));
        Map<String, String> role = phone.backend.roles.get("1001");
        assertEquals("hero", role.get("roleName"));
        assertEquals("99", role.get("rolePower"));
        assertNull(phone.serviceApp.last("onEventTrack"));
    }

    @Test
    public void failedReportIsSavedAndResubmittedAtNextLogin() throws Exception {
        start(4008000);

        // nobody signed in: the service refuses the report
        game.submitExtendData(ROLE);
        assertTrue(phone.until(() -> RoleInfoSP.contains(game), 15000));
        assertEquals("r1", RoleInfoSP.getRoleInfoParams(game).get("roleId"));

        login("1001");

        assertTrue(phone.until(() -> !phone.backend.postsTo("/game/submit/userinfo/").isEmpty(), 15000));
        assertEquals("hero", phone.backend.postsTo("/game/submit/userinfo/").get(0).params.get("roleName"));
        // that copy had no uid, the backend refused it, and it is dropped
        assertTrue(phone.until(() -> !RoleInfoSP.contains(game), 15000));
    }

    @Test
    public void roleWithEmptyLevelIsSentWithoutIt() throws Exception {
        start(4008000);
        login("1001");

        // Only the level is blanked, so the role is still sent and the missing level reads as 0
        // from the bundle.
        game.submitExtendData(ROLE.replace("\"roleLevel\":\"3\"", "\"roleLevel\":\"\""));

        Bundle role = waitForRequest("onEventTrack").bundle.getBundle("key_bundle_submit_role_info");
        assertEquals("r1", role.getString("roleId"));
        assertEquals(0, role.getInt("roleLevel"));
    }

    @Test
    public void roleWithoutNameSendsNothing() throws Exception {
        start(4008000);
        login("1001");

        game.submitExtendData("{\"roleID\":\"r1\",\"roleLevel\":\"3\"}");
        // pump runs pending work first, so the checks for absence below cannot pass merely because
        // nothing has run yet.
        phone.pump();

        assertNull(phone.serviceApp.last("onEventTrack"));
        assertFalse(RoleInfoSP.contains(game));
    }
}
