/*
 * Runs the address screen end to end against the local backend. It adds an address through the
 * dialog, checks validation and the default marker, adds more addresses, and makes one of them the
 * default by tapping its row. Robolectric runs the activity. waitFor and advance from AppTest run
 * the main looper, so Volley answers and delayed reloads are delivered.
 */
package com.zalvora.opengrocery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressActivityTest extends AppTest {

    /**
     * Fills every dialog field and presses its add button. Pincode and city are fixed, so only the
     * name, address and state change from call to call.
     */
    static void fill(Dialog dialog, String name, String address, String state) {
        ((EditText) dialog.findViewById(R.id.addressName)).setText(name);
        ((EditText) dialog.findViewById(R.id.fullAddress)).setText(address);
        ((EditText) dialog.findViewById(R.id.addressPincode)).setText("110001");
        ((EditText) dialog.findViewById(R.id.cityName)).setText("Delhi");
        ((EditText) dialog.findViewById(R.id.addressStateName)).setText(state);
        dialog.findViewById(R.id.addBtnInDialog).performClick();
    }

    @Test
    public void addAddressesAndChooseTheDefault() throws Exception {
        AddressActivity activity = Robolectric.setupActivity(AddressActivity.class);
        ListView list = activity.findViewById(R.id.mobile_list);

        activity.findViewById(R.id.addBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, "Home", "12 Mn", "Delhi");
        // "12 Mn" is rejected with a toast and the dialog stays open, so the same dialog is filled
        // again below.
        assertEquals("Provide full address", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        fill(dialog, "Home", "12 Main Street", "Delhi");
        waitFor(() -> "Address Added".equals(ShadowToast.getTextOfLatestToast()));
        // Moves the looper clock forward a second so the app's delayed reload runs before the row
        // count is checked.
        advance(1000);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The only address gets the (DEFAULT) suffix after its name. A row reads name, street,
        // then city,state,pincode.
        assertEquals("Home(DEFAULT)\n12 Main Street\nDelhi,Delhi,110001", list.getAdapter().getItem(0));

        // Adds Work directly on the backend, so the next reload lists three rows: Home, Work and
        // Shop.
        backendSays("addAddress.php?uid=1&address_name=Work&address=5%20Park%20Road&pincode=400001&city=Mumbai&state=MH");
        activity.findViewById(R.id.addBtn).performClick();
        fill(ShadowDialog.getLatestDialog(), "Shop", "7 Market Lane", "Delhi");
        waitFor(() -> "Address Added".equals(ShadowToast.getTextOfLatestToast()));
        advance(1000);
        waitFor(() -> list.getChildCount() == 3);

        // Taps row 1, which is Work, to make it the default.
        shadowOf(list).performItemClick(1);
        long now = SystemClock.uptimeMillis(); // and a tap on a row while the list reloads
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        // Asks the backend itself until Work is its default, because the app sends the change
        // without waiting for an answer. A failed read counts as not yet.
        waitFor(() -> {
            try {
                return backendSays("getAddress.php?show=default&uid=1").contains("Work");
            } catch (Exception e) {
                return false;
            }
        });
        // Half a second lets the app's delayed reload run. After it, row 1 must show Work marked
        // as default and row 0 must show Home with no suffix.
        advance(500);
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1).toString().startsWith("Work(DEFAULT)"));
        assertEquals("Home\n12 Main Street\nDelhi,Delhi,110001", list.getAdapter().getItem(0));
    }
}
