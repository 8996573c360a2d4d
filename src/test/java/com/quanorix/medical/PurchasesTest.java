package com.quanorix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.stubs.KioskServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private KioskDriver k;
    private KioskServer server;

    @Before
    public void setUp() {
        k = new KioskDriver();
        server = AppDriver.server;
    }

    private String mainButton() {
        return k.button(R.id.btn_show).getText().toString();
    }

    private boolean bought(int item) {
        return DBManager.getInstance().getItemByParentId(item).getPayments().isBought();
    }

    /**
     * Types the code into the dialog's EditText and confirms; the server's reply is the message of
     * the next alert dialog.
     */
    private String enterCode() {
        k.button(R.id.btn_kod).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("MED-2026");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new alert dialog, not ask, is the latest one.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theStandInRefusesEveryCode() {
        k.openPreview(1);
        assertEquals(app.getString(R.string.codeerror), enterCode());
        assertEquals(app.getString(R.string.buy), mainButton());
        // Preview 1 sends the code with item_id 102.
        assertTrue(server.requests().contains("/api/code?code=MED-2026&item_id=102"));
    }

    @Test
    public void anAcceptedCodeBuysTheItemUntilItsDate() throws Exception {
        // One-slot array so the handler, run on the server's thread, reads the date the test
        // changes later.
        String[] due = {"2099-12-31"};
        HttpServer codes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        codes.createContext("/api/code", exchange -> {
            byte[] body = ("{\"status\":0,\"msg\":\"Code accepted\",\"validDueDate\":\"" + due[0] + "\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        codes.start();
        try {
            k.openPreview(1);
            System.setProperty("http.proxyPort", String.valueOf(codes.getAddress().getPort()));
            ReflectionHelpers.setStaticField(ApiServiceManager.class, "sApi", null);
            assertEquals("Code accepted", enterCode());
            assertTrue(bought(102));
            assertEquals(app.getString(R.string.download), mainButton());
            // A past due date, even with status 0, sets the button back to buy.
            due[0] = "2000-01-01";
            enterCode();
            assertEquals(app.getString(R.string.buy), mainButton());
        } finally {
            codes.stop(0);
        }
    }

    @Test
    public void buyAsksBillingWhichNeverInitialisesHere() {
        String[] sku = new String[1];
        // Records the SKU from the local "buy-event" broadcast that pressing the main button
        // sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sku[0] = intent.getStringExtra("inAppName");
            }
        }, new IntentFilter("buy-event"));
        k.openPreview(1);
        k.button(R.id.btn_show).performClick();
        AppDriver.until(() -> sku[0] != null);
        assertEquals("com.quanorix.issue102", sku[0]);
        // Billing never initialises here, so the request ends in a toast and the item stays
        // unbought.
        assertEquals(app.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());
        assertFalse(bought(102));
        k.button(R.id.btn_buy_subscription).performClick();
        // The subscription button meets the same uninitialised billing and leaves the static
        // USER_HAS_SUBSCRIPTION false.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConstants.USER_HAS_SUBSCRIPTION);
    }

    private void grant(String result) {
        // Sends the broadcast a billing result would, then returns only once the app has stored
        // item 102 as bought.
        Intent intent = new Intent("grant-access-event");
        intent.putExtra("zakupWynik", result);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        AppDriver.until(() -> bought(102));
    }

    @Test
    public void aGrantedPurchaseIsStoredAndOnlyANewOneReported() {
        // Opening and closing preview 0 first lets the test show that the grant goes to the open
        // preview's item only: 101 stays unbought.
        k.openPreview(0);
        k.closeDialog();
        k.openPreview(1);
        grant("7");
        assertEquals(app.getString(R.string.download), mainButton());
        assertFalse(bought(101));
        // With result "7" the purchase is stored but nothing is reported to /api/purchase.
        assertFalse(server.requests().contains("/api/purchase?item_id=102"));

        k.closeDialog();
        // After resetting 102 to unbought, result "0" stores it again, shows the thank-you message
        // and reports the purchase, which arrives at the server later, hence the wait.
        setBought(102, false);
        k.openPreview(1);
        grant("0");
        assertEquals("Dziękujemy za dokonanie zakupu.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppDriver.until(() -> server.requests().contains("/api/purchase?item_id=102"));
    }

    /**
     * Writes the payment row back through storePayments so the change is persisted, not only made
     * on the object.
     */
    private void setBought(int item, boolean value) {
        com.quanorix.medical.database.tables.PaymentsEntity payments = DBManager.getInstance().getItemByParentId(item).getPayments();
        payments.setIsBought(value);
        DBManager.getInstance().storePayments(payments);
    }
}
