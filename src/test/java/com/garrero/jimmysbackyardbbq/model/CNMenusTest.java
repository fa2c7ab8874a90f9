/*
 * Builds a menu reply by hand in the second API's shape and checks how CNMenus.loadMenusAPI2 turns
 * it into menus, items, options and serving sizes. load() makes one category: a brisket sandwich
 * that refers to two modifier categories by id, and a ribs meta item whose two size children sit
 * in the item list around it. Each test loads that menu afresh and finds items by id through find,
 * except the last, which reads a menu with no modifier data and no meta details at all.
 */
package com.garrero.jimmysbackyardbbq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CNMenusTest {

    /**
     * Builds a plain (non-meta) item. The modifier categories are ids that the top-level
     * modifier_categories list resolves.
     */
    private static JSONObject item(String id, String name, String size, double price, JSONArray modifierCategories)
            throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("description", "")
                .put("size", size).put("price", price).put("is_meta", false)
                .put("modifier_categories", modifierCategories);
    }

    // one category: a brisket sandwich with a required sauce and optional sides, and ribs served in two sizes
    // (a meta item whose children are listed around it)
    private static CNMenus load() throws JSONException {
        JSONArray sandwichCategories = new JSONArray().put("sauce").put("sides");
        // The meta item lists its children half rack first but names the full rack as default, so
        // the tests can tell default-first ordering from list order.
        JSONObject ribs = new JSONObject().put("id", "ribs").put("name", "Ribs").put("is_meta", true)
                .put("price", 0)
                .put("meta_item_details", new JSONObject().put("serving_size_group", new JSONObject()
                        .put("default_id", "ribs-full")
                        .put("child_ids", new JSONArray().put("ribs-half").put("ribs-full"))));
        JSONArray items = new JSONArray()
                .put(item("brisket", "Brisket Sandwich", "Regular", 9.5, sandwichCategories))
                .put(item("ribs-half", "Ribs", "Half Rack", 12.0, new JSONArray()))
                .put(ribs)
                .put(item("ribs-full", "Ribs", "Full Rack", 20.0, new JSONArray()));

        JSONArray modifierCategories = new JSONArray()
                .put(new JSONObject().put("id", "sauce").put("name", "Sauce")
                        .put("min_qty", "1").put("max_qty", "1")
                        .put("modifiers", new JSONArray().put("sweet").put("hot")))
                .put(new JSONObject().put("id", "sides").put("name", "Sides")
                        .put("min_qty", "").put("max_qty", "")
                        .put("modifiers", new JSONArray().put("slaw").put("beans").put("fries")));
        JSONArray modifiers = new JSONArray()
                .put(new JSONObject().put("id", "sweet").put("name", "Sweet").put("price", 0).put("is_default", true))
                .put(new JSONObject().put("id", "hot").put("name", "Hot").put("price", 0.5))
                .put(new JSONObject().put("id", "slaw").put("name", "Slaw").put("price", 1.0))
                .put(new JSONObject().put("id", "beans").put("name", "Beans").put("price", 1.25))
                .put(new JSONObject().put("id", "fries").put("name", "Fries").put("price", 1.5));

        JSONObject menu = new JSONObject().put("id", "menu-3")
                .put("menu_categories", new JSONArray().put(new JSONObject()
                        .put("id", "cat-1").put("name", "Smoked").put("items", items)))
                .put("modifier_categories", modifierCategories)
                .put("modifiers", modifiers);

        CNMenus menus = new CNMenus();
        menus.loadMenusAPI2(menu.toString());
        return menus;
    }

    private static CNMenuItem find(CNMenu menu, String id) {
        for (CNMenuItem item : menu.getItems()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        // Fails the test with the missing id, rather than handing back null for the assertions to
        // trip over.
        throw new AssertionError("no item " + id);
    }

    @Test
    public void categoriesBecomeMenusAndMetaChildrenAreNotListedAlone() throws JSONException {
        CNMenus menus = load();

        assertEquals("menu-3", menus.getMenuId());
        assertEquals(1, menus.size());
        CNMenu menu = menus.get(0);
        assertEquals("cat-1", menu.getId());
        assertEquals("Smoked", menu.getName());
        // the brisket and the one ribs entry; the two rack sizes are not items of their own
        assertEquals(2, menu.getItems().length);
        // The meta collection is found under its default child's id, "ribs-full", not under its
        // own id "ribs".
        assertTrue(find(menu, "ribs-full") instanceof CNMenuItemMetaCollection);
    }

    @Test
    public void modifierCategoryWithLimitsBecomesARequiredSingleChoice() throws JSONException {
        CNMenuItem brisket = find(load().get(0), "brisket");

        CNMenuItemOption sauce = brisket.getOptionMap().get("sauce");
        assertEquals("Sauce", sauce.getCategory());
        // With min and max both 1 the category becomes a required single choice, and its id is the
        // item's only required option id.
        assertEquals(1, sauce.getMinQty());
        assertEquals(CNMenuItemOptionType.SINGLE_SELECTION, sauce.getType());
        assertEquals("Sweet", sauce.getValues()[0].getName());
        assertTrue(sauce.getValues()[0].isDefault());
        assertEquals("Hot", sauce.getValues()[1].getName());
        assertEquals(0.5, sauce.getValues()[1].getPrice(), 0.0);
        assertTrue(brisket.hasRequiredOptions());
        assertEquals(1, brisket.getRequiredOptionIDs().length);
        assertEquals("sauce", brisket.getRequiredOptionIDs()[0]);
    }

    @Test
    public void modifierCategoryWithoutLimitsIsAnOptionalChoiceOfAllItsValues() throws JSONException {
        CNMenuItemOption sides = find(load().get(0), "brisket").getOptionMap().get("sides");

        assertEquals(0, sides.getMinQty());
        // The empty maximum is replaced by the count of the category's modifiers: slaw, beans and
        // fries make 3.
        assertEquals(3, sides.getMaxQty());
        assertEquals(CNMenuItemOptionType.MULTI_SELECTION, sides.getType());
    }

    @Test
    public void metaItemOffersItsChildrenAsServingSizesDefaultFirst() throws JSONException {
        CNMenuItemMetaCollection ribs = (CNMenuItemMetaCollection) find(load().get(0), "ribs-full");

        CNMenuItemServingSize[] sizes = ribs.getServingSizes();
        assertEquals(2, sizes.length);
        // The default child comes first even though child_ids lists it second, and each size takes
        // its description and price from the child item.
        assertEquals("ribs-full", sizes[0].getId());
        assertEquals("Full Rack", sizes[0].getDescription());
        assertEquals(20.0, sizes[0].getPrice(), 0.0);
        assertEquals("ribs-half", sizes[1].getId());
        assertEquals(12.0, sizes[1].getPrice(), 0.0);
        assertEquals("ribs-half", ribs.getItem("ribs-half").getId());
        // getItem returns the child itself, a plain item rather than another collection.
        assertFalse(ribs.getItem("ribs-half") instanceof CNMenuItemMetaCollection);
    }

    @Test
    public void menuWithoutModifiersOrMetaItemDetailsIsStillRead() throws JSONException {
        JSONArray items = new JSONArray()
                .put(item("slaw", "Slaw", "Cup", 3.0, new JSONArray()))
                .put(new JSONObject().put("id", "combo").put("name", "Combo").put("is_meta", true).put("price", 0));
        CNMenus menus = new CNMenus();
        menus.loadMenusAPI2(new JSONObject().put("id", "menu-4").put("menu_categories", new JSONArray()
                .put(new JSONObject().put("id", "cat-2").put("name", "Sides").put("items", items))).toString());

        assertEquals(1, menus.size());
        // A plain item gets its price as its first serving size.
        assertEquals(3.0, find(menus.get(0), "slaw").getServingSizes()[0].getPrice(), 0.0);
    }
}
