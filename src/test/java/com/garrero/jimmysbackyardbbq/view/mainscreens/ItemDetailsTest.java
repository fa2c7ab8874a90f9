/*
 * Robolectric tests for building one menu item on the item details screen and adding it to the
 * order. Each test opens the menu from the hub, expands a category and opens an item; option() and
 * pick() then find an option row and tap a choice in the size or option picker dialog. Totals are
 * read from the price tag after each step, so every expected value shows how a choice or quantity
 * changes the price. The last two tests draw custom views directly on a canvas instead of going
 * through the screen.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.view.customdraw.GridLines;
import com.garrero.jimmysbackyardbbq.view.customdraw.InnerLeftRoundedButton;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuIcon;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuItemQuantityButton;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;
import com.garrero.jimmysbackyardbbq.view.customdraw.SelectionBox;
import com.garrero.jimmysbackyardbbq.view.customdraw.WavyDivider;
import com.garrero.jimmysbackyardbbq.view.modal.MenuItemOptionPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Building an item on ItemDetailsActivity, opened from the menu, and adding it to the order. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

    private ActivityController<MenuActivity> menu;

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        // Every test starts on a fresh menu screen reached from the hub.
        menu = MenuFlow.menuFromHub();
    }

    @Test
    public void buildsAnItemWithSizeOptionsQuantityAndInstructionsAndAddsItToTheOrder() {
        MenuFlow.expandCategory(menu.get(), "Smoked Meats");
        ActivityController<ItemDetailsActivity> controller = MenuFlow.openItem(menu, "Prime Brisket");
        ItemDetailsActivity details = controller.get();
        MenuPriceTag total = details.findViewById(R.id.menu_item_price_total);
        // The base price of the first size, before any option is chosen.
        assertEquals("13.95", MenuFlow.price(total));

        // two serving sizes: the size picker
        View size = details.findViewById(R.id.menu_item_size_selection_box);
        assertEquals(View.VISIBLE, size.getVisibility());
        size.performClick();
        MenuFlow.settle();
        // Choosing the 1 lb size moves the total from 13.95 to 25.95.
        pick(details, "TAG_SELECT_SIZE", "1 lb");
        assertEquals("25.95", MenuFlow.price(total));

        // the required sauce is open at once; the extras open on a tap
        assertEquals(View.VISIBLE, details.findViewById(R.id.menu_item_required).getVisibility());
        // The sauce's picker opens from its selection box without first tapping its title, because
        // a required option starts expanded.
        option(details, "* Sauce").findViewById(R.id.menu_item_option_selection_box).performClick();
        MenuFlow.settle();
        pick(details, "ShowOptions", "Spicy");
        TextView description = option(details, "* Sauce").findViewById(R.id.menu_item_option_description);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Chipotle heat", description.getText().toString());
        View extras = option(details, "Extras");
        extras.findViewById(R.id.menu_item_option_title_wrapper).performClick();
        MenuFlow.settle();
        extras.findViewById(R.id.menu_item_option_selection_box).performClick();
        MenuFlow.settle();
        pick(details, "ShowOptions", "Texas toast");
        // The spicy sauce and Texas toast together add 1.25, taking 25.95 to 27.20.
        assertEquals("27.20", MenuFlow.price(total));

        // 1-3 on buttons, more on the number pad
        details.findViewById(R.id.menu_item_qty_2).performClick();
        MenuFlow.settle();
        // Two of the item at 27.20 each give 54.40.
        assertEquals("54.40", MenuFlow.price(total));
        details.findViewById(R.id.menu_item_qty_more).performClick();
        MenuFlow.settle();
        GridView pad = details.findViewById(R.id.menu_item_numpad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        View five = ((View) MenuFlow.findText(pad, "5").getParent());
        // Passes the cell, its position and its item id, as a real tap on the grid would report
        // them.
        pad.performItemClick(five, pad.indexOfChild(five), pad.getItemIdAtPosition(pad.indexOfChild(five)));
        MenuFlow.settle();
        assertEquals("5", ((MenuItemQuantityButton) details.findViewById(R.id.menu_item_qty_more)).getText());
        // Quantity 5 shows on the "more" button and gives 5 × 27.20 = 136.00.
        assertEquals("136.00", MenuFlow.price(total));

        // the config's show_instructions and the restaurant's own hint
        EditText instructions = details.findViewById(R.id.menu_item_instructions_field);
        assertEquals("e.g. Sauce on the side. (Add items via the options above.)", instructions.getHint().toString());
        instructions.setText("Extra crispy bark");

        MenuFlow.addToOrder(menu, controller);
        CNShoppingCartItem[] items = menu.get().getAppCart().getItems();
        assertEquals(1, items.length);
        // The cart item keeps the quantity, the size, the options in the order they were picked,
        // and the instructions.
        assertEquals(5, items[0].getQuantity());
        assertEquals("1 lb", items[0].getSize().getName());
        assertEquals("Spicy", items[0].getOptions()[0].getName());
        assertEquals("Texas toast", items[0].getOptions()[1].getName());
        assertEquals("Extra crispy bark", items[0].getInstructions());
        assertEquals("5", ((TextView) menu.get().findViewById(R.id.menu_cart_amount)).getText().toString());
    }

    @Test
    public void refusesToAddWhileARequiredOptionIsMissingAndListsWhatIsMissing() {
        MenuFlow.expandCategory(menu.get(), "Sandwiches");
        ActivityController<ItemDetailsActivity> details = MenuFlow.openItem(menu, "Pulled Pork Sandwich");

        // Nothing has been chosen, so the required bread and sauce are both missing.
        MenuFlow.addToOrder(menu, details);

        DialogFragment missing = (DialogFragment) details.get().getSupportFragmentManager().findFragmentByTag("Missing Choices");
        assertTrue(MenuFlow.dialogTexts(missing).contains("Please make these choices: 1 Bread, 1 Sauce"));
        // The details screen stays open and the cart stays empty when choices are missing.
        assertFalse(details.get().isFinishing());
        assertEquals(0, menu.get().getAppCart().getItems().length);
    }

    @Test
    public void optionPickerKeepsToTheCategorysMaximum() {
        MenuFlow.expandCategory(menu.get(), "Smoked Meats");
        ItemDetailsActivity details = MenuFlow.openItem(menu, "Jalapeno Cheddar Sausage").get();
        // An item with only one size keeps its size box invisible, not gone, so the layout keeps
        // its space.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.menu_item_size_selection_box).getVisibility());
        View extras = option(details, "Extras");
        extras.findViewById(R.id.menu_item_option_title_wrapper).performClick();
        MenuFlow.settle();
        extras.findViewById(R.id.menu_item_option_selection_box).performClick();
        MenuFlow.settle();

        pick(details, "ShowOptions", "Pickles & onions");
        pick(details, "ShowOptions", "Pickled jalapenos");
        pick(details, "ShowOptions", "Texas toast");
        // The fourth pick is beyond the extras' maximum of three and is refused.
        pick(details, "ShowOptions", "Extra sauce cup");

        DialogFragment tooMany = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("Too Many Choices");
        assertTrue(MenuFlow.dialogTexts(tooMany).contains("You have already chosen the most allowed for this option."));
        DialogFragment picker = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ShowOptions");
        // The picker still counts three, and the 8.70 total includes only those three extras.
        assertEquals("3 selected", ((TextView) picker.getDialog().findViewById(R.id.mp_title)).getText().toString());
        assertEquals("8.70", MenuFlow.price((MenuPriceTag) details.findViewById(R.id.menu_item_price_total)));
    }

    @Test
    public void anOptionPickerRestoredWithoutItsOptionsStillOpens() {
        MenuFlow.expandCategory(menu.get(), "Smoked Meats");
        ItemDetailsActivity details = MenuFlow.openItem(menu, "Jalapeno Cheddar Sausage").get();
        // as the system brings an open picker back after the screen was recreated: made anew, nothing set
        MenuItemOptionPicker picker = new MenuItemOptionPicker();
        picker.show(details.getSupportFragmentManager(), "ShowOptions");
        MenuFlow.settle();
        assertTrue(picker.getDialog().isShowing());
    }

    @Test
    public void openingAnOptionWithOneValueAddsItsPrice() {
        MenuFlow.expandCategory(menu.get(), "Sides");
        ItemDetailsActivity details = MenuFlow.openItem(menu, "Skillet Cornbread").get();
        MenuPriceTag total = details.findViewById(R.id.menu_item_price_total);
        assertEquals("2.75", MenuFlow.price(total));

        option(details, "Butter").findViewById(R.id.menu_item_option_title_wrapper).performClick();
        MenuFlow.settle();
        // Opening the Butter option, which has a single value, adds its 0.75 at once: 2.75 becomes
        // 3.50.
        assertEquals("3.50", MenuFlow.price(total));
    }

    /** Drawn parts inflated without their text or waves, or given less room than their strokes and icon, lay out and draw. */
    @Test
    public void drawnPartsWithoutTextOrRoomStillLayOutAndDraw() throws Exception {
        // An empty attribute set gives each view only its defaults, with no text or waves from
        // XML.
        AttributeSet none = Robolectric.buildAttributeSet().build();
        Context context = menu.get();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        View[] views = {new SelectionBox(context, none), new MenuItemQuantityButton(context, none),
                new InnerLeftRoundedButton(context, none), new WavyDivider(context), new MenuIcon(context, none),
                new WavyDivider(context, Robolectric.buildAttributeSet().addAttribute(R.attr.wd_frequency, "0").build())};
        // A one-element array lets the drawing thread hand any error back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread drawing = new Thread(() -> {
            try {
                for (View view : views) {
                    // A 20 by 8 box leaves the views less room than their strokes and icon need.
                    view.layout(0, 0, 20, 8);
                    view.draw(canvas);
                }
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        drawing.setDaemon(true);   // on its own thread, so that a drawing that never ends fails the test
        drawing.start();
        // Waits up to 20 seconds; being a daemon, a thread that is still drawing after that will
        // not keep the test run from ending.
        drawing.join(20000);
        assertFalse("a layout or drawing that does not end", drawing.isAlive());
        if (failure[0] != null) {
            // Rethrows the thread's error on the test thread so the test fails with its cause.
            throw new AssertionError(failure[0]);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridLinesShowInTheirDefaultColourAndMoveWithTheRows() {
        GridLines grid = new GridLines(menu.get());
        grid.layout(0, 0, 90, 90);                           // three rows: lines at y 30 and 60
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // With no colour set, the line at y 60 is still drawn, so the default colour is not fully
        // transparent.
        assertTrue(Color.alpha(bitmap.getPixel(10, 60)) > 0);

        grid.setRows(2);                                     // one line, at y 45
        bitmap.eraseColor(0);
        grid.draw(new Canvas(bitmap));
        assertTrue(Color.alpha(bitmap.getPixel(10, 45)) > 0);
        // After the change to two rows, the old line at y 60 is no longer drawn.
        assertEquals(0, Color.alpha(bitmap.getPixel(10, 60)));
    }

    /** The option row whose title shows this text. */
    private static View option(ItemDetailsActivity details, String title) {
        View view = MenuFlow.findText(details.findViewById(R.id.menu_item_options_list), title);
        // Walks up from the title text to the title wrapper; the wrapper's parent is the whole
        // option row, which also holds the selection box and description.
        while (view.getId() != R.id.menu_item_option_title_wrapper) {
            view = (View) view.getParent();
        }
        return (View) view.getParent();
    }

    /** Taps a choice in the open picker (size or option). */
    private static void pick(ItemDetailsActivity details, String tag, String choice) {
        // The picker dialog is found by its tag: "TAG_SELECT_SIZE" for sizes, "ShowOptions" for
        // options.
        DialogFragment picker = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag);
        ListView items = picker.getDialog().findViewById(R.id.mp_items);
        View view = MenuFlow.findText(items, choice);
        // On failure the message lists every text in the picker.
        assertNotNull(MenuFlow.texts(items), view);
        // Climbs to the list's direct child, the row that takes the click for the choice.
        while (view.getParent() != items) {
            view = (View) view.getParent();
        }
        view.performClick();
        MenuFlow.settle();
    }
}
