/*
 * Tests Api against the running server. One test registers with a plus-prefixed number and checks
 * the account in a later second. Another builds a table through the private getDecodeTable and
 * counts its distinct characters. A third verifies an account and then scans the log for the pin
 * and the e-mail.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telbemex.mobil.divers.Api;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The request protocol of divers/Api: encoded numbers, the table and hash of each timestamp, and
 * what its requests leave in the log.
 */
public class ApiTest extends AppTest {

    @Test
    public void oneApiSignsEachSecondAnewAndEncodesAPlusSign() throws Exception {
        Api api = new Api();
        String mobile = "+491701000901";
        assertEquals(1, api.registerAccount(BKTO, mobile, "kunde@example.com", "false").getInt("result"));
        // Sleeps until the wall clock's second changes, so the check is signed in a later second
        // than the registration.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(10);
        }
        assertEquals(0, api.checkAccount(BKTO, mobile).getInt("result"));
    }

    @Test
    public void aDigestTailWithFewerThanElevenDistinctCharactersStillGivesATable() throws Exception {
        Method table = Api.class.getDeclaredMethod("getDecodeTable", String.class);
        table.setAccessible(true);
        // getDecodeTable is private and is reached by reflection. Its argument has only five
        // distinct characters, yet the result must hold 11 distinct ones.
        assertEquals(11, ((String) table.invoke(new Api(), "1797379817")).chars().distinct().count());
    }

    @Test
    public void requestsLeaveNoPinOrEmailInTheLog() throws Exception {
        // Making a verified account runs register, incoming call and verify. Afterwards no log
        // line may hold the quoted pin or the registration e-mail.
        String pin = ApiStandIn.account(account("01701000902", "verified")).getString("pinCode");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("\"" + pin + "\"") || item.msg.contains("kunde@example.com"));
        }
    }
}
