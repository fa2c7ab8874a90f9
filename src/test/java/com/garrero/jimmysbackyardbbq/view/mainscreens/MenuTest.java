/*
 * Robolectric tests of the menu screen, reached from the hub through MenuFlow helpers after
 * AppTestSupport.startApp prepares the app. The first test checks the expandable list: the
 * disclaimer, the categories with their item counts, item rows hidden until their category is
 * expanded, and the price tag's two-decimal rounding. Two tests point garrero_api_url at a
 * loopback ServerSocket that accepts the connection but never answers. That keeps the menu request
 * open, so the wait dialog can be checked, and closing the socket then brings up the "No
 * Connection" dialog. The last test serves a rewritten copy of the stub data with empty menus to
 * check the empty-menu text.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.view.customdraw.AmountView;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;
import com.garrero.stubs.server.OrderingServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Browsing the menu: MenuActivity, opened from the hub's pickup "choose items". */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        AppTestSupport.startApp();
    }

    @Test
    public void showsTheDisclaimerTheCategoriesAndTheItemsWithPrices() {
        MenuActivity menu = MenuFlow.menuFromHub().get();
        ListView list = menu.findViewById(R.id.menu_expandable_list);

        // Nothing is expanded yet, so the adapter's count is only the top-level rows: here the
        // disclaimer and the categories.
        assertEquals(5, list.getAdapter().getCount());
        assertNotNull(MenuFlow.findText(list, "Consuming undercooked meats may increase your risk of foodborne illness. "
                + "Meats are sold by weight before trimming."));
        View meats = MenuFlow.findText(list, "Smoked Meats");
        // The count badge is a sibling of the category's text view, so it is looked up from the
        // text's parent; "4" is the number of Smoked Meats items in the stub data.
        assertEquals("4", ((AmountView) ((View) meats.getParent()).findViewById(R.id.menu_group_item_amount)).getText());
        assertNotNull(MenuFlow.findText(list, "Drinks"));
        // itemRow must return a view even while its category is collapsed; here the row exists but
        // is not shown.
        assertFalse(MenuFlow.itemRow(menu, "Prime Brisket").isShown());

        MenuFlow.expandCategory(menu, "Smoked Meats");
        View brisket = MenuFlow.itemRow(menu, "Prime Brisket");
        assertTrue(brisket.isShown());
        assertEquals("13.95", MenuFlow.price((MenuPriceTag) brisket.findViewById(R.id.menu_child_price_tag)));
        assertEquals("6.95", MenuFlow.price((MenuPriceTag) MenuFlow.itemRow(menu, "Jalapeno Cheddar Sausage")
                .findViewById(R.id.menu_child_price_tag)));

        // a sum a hair below a whole dollar, and a price that rounds up to the next one
        MenuPriceTag tag = brisket.findViewById(R.id.menu_child_price_tag);
        // In double arithmetic this sum lands a hair below 5.0, so a tag that truncated instead of
        // rounding would show 4.99.
        tag.setPrice(3.95 + 0.35 + 0.35 + 0.35);
        assertEquals("5.00", MenuFlow.price(tag));
        // Rounding 13.999 to two places has to carry into the dollars, giving 14.00.
        tag.setPrice(13.999);
        assertEquals("14.00", MenuFlow.price(tag));
    }

    @Test
    public void showsTheLoadingDialogWhileTheMenuComesAndTheFailureMessageWhenItFails() throws Exception {
        // The hub is started with the normal server, and the URL is switched afterwards, so only
        // the menu request goes to the silent socket.
        ActivityController<MobileHubActivity> hub = MenuFlow.startHub();
        // a server that takes the request and does not answer until it goes away
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept gives up after 20 seconds, so a request that never arrives fails the test with a
        // timeout instead of hanging it.
        silent.setSoTimeout(20000);
        GarreRoApplication.getConfig().setProperty("garrero_api_url",
                "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/api");
        MenuActivity menu = MenuFlow.openMenu(hub).get();
        // Blocks until the app's menu request connects, so the request is surely in flight when
        // the dialog is checked.
        Socket request = silent.accept();
        MenuFlow.settle();

        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("WAIT_FOR_MENU_DIALOG"));
        // The list has no adapter while waiting; it is filled only once a menu arrives.
        assertNull(((ListView) menu.findViewById(R.id.menu_expandable_list)).getAdapter());

        // Closing the accepted socket and then the listener ends the request with no response at
        // all, which the app reports as a connection failure.
        request.close();
        silent.close();
        // The failure arrives asynchronously, so the looper is settled repeatedly until the dialog
        // is added.
        MenuFlow.settleUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("No Connection") != null);
        DialogFragment failure = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("No Connection");
        assertTrue(MenuFlow.dialogTexts(failure).contains("Please check your internet connection and try again."));
        // Confirming the failure dialog finishes the menu screen, as the next assertion checks.
        MenuFlow.confirm(failure);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aRefreshThatEndsAfterTheScreenCameBackLeavesItUsable() throws Exception {
        ActivityController<MenuActivity> controller = MenuFlow.menuFromHub();
        MenuActivity menu = controller.get();
        // the restaurants are due for a refresh, and the server is slow to answer
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        silent.setSoTimeout(20000);
        GarreRoApplication.getConfig().setProperty("garrero_api_url",
                "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/api");
        controller.pause().resume();
        Socket request = silent.accept();
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("WAIT_FOR_MENU_DIALOG"));

        // back on the screen before the answer, when another screen has refreshed meanwhile
        GarreRoApplication.resetRefreshTime();
        controller.pause().resume();
        request.close();
        silent.close();
        MenuFlow.settleUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("No Connection") != null);
        // After the failure, no wait dialog from either resume may remain, or the screen would
        // stay blocked.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("WAIT_FOR_MENU_DIALOG"));
    }

    @Test
    public void showsTheEmptyMenuText() throws Exception {
        JsonObject data;
        // The path is relative to the working directory; the stub server's own data file is read
        // and changed only in memory.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement menu : data.getAsJsonArray("menus")) {
            // Each menu gets an empty category array, leaving no items to list.
            menu.getAsJsonObject().add("menu_categories", new JsonArray());
        }
        for (JsonElement location : data.getAsJsonArray("locations")) {
            // A JSON null disclaimer leaves the empty-menu text as the only content to show.
            location.getAsJsonObject().getAsJsonObject("display_properties").add("menu_disclaimer", JsonNull.INSTANCE);
        }
        // A temporary copy is served, so the shared data file is never altered; the copy is
        // removed when the JVM exits.
        File file = File.createTempFile("empty-menus", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // A second stub server on a free port serves the copy; the finally block stops it even if
        // an assertion fails.
        OrderingServer emptyMenus = OrderingServer.start(0, file.getPath());
        try {
            GarreRoApplication.getConfig().setProperty("garrero_api_url", emptyMenus.getBaseUrl());
            ActivityController<MenuActivity> controller = MenuFlow.menuFromHub();
            MenuActivity menu = controller.get();

            // With no categories, no adapter is set at all.
            assertNull(((ListView) menu.findViewById(R.id.menu_expandable_list)).getAdapter());
            assertTrue(MenuFlow.findText(menu.findViewById(R.id.base_content), "There are no menu items available right now.").isShown());

            // back on the screen again: still the one text
            controller.pause().resume();
            MenuFlow.settle();
            String shown = MenuFlow.texts(menu.findViewById(R.id.base_content));
            // Equal first and last indexes mean the text appears once, so a resume must not add a
            // second copy; the failure message prints every text shown.
            assertEquals(shown, shown.indexOf("There are no menu items"), shown.lastIndexOf("There are no menu items"));
        } finally {
            emptyMenus.stop();
        }
    }
}
