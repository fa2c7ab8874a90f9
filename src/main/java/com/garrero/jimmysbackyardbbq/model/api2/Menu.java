/*
 * Converts a menu fetched from the v2 API into the CNMenus model. getAPI1Model first builds
 * id-keyed maps of the modifier categories and modifiers. It then walks menu_categories in order
 * and builds one CNMenu for each category. Each CNMenu gets both maps plus an id-keyed map of that
 * category's items. The two map fields are rebuilt on every call and are filled only after it
 * runs.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNMenus;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Menu {
    
    /* api v2 endpoint fields */
    private MenuCategory[] menu_categories;
    private ModifierCategory[] modifier_categories;
    private Modifier[] modifiers;
    private String id;
    
    private HashMap<String, ModifierCategory> modifierCategoryMap; /* temporary map to expedite looking up modifier category id's */
    private HashMap<String, Modifier> modifierMap; /* temporary map to expedite looking up modifier id's */
    
    public MenuCategory[] getMenu_categories() {
        return menu_categories;
    }

    public Modifier[] getModifiers() {
        return modifiers;
    }

    public String getId() {
        return id;
    }

    public ModifierCategory[] getModifier_categories() {
        return modifier_categories;
    }
    
    public CNMenus getAPI1Model() {
        // Both maps must exist before the loop, since every CNMenu receives them to resolve its
        // items' modifier ids.
        mapModifierCategories();
        mapModifiers();
        
        CNMenus returnObj = new CNMenus();
        
        // With no categories the result is an empty CNMenus.
        if (menu_categories != null) {
            for (MenuCategory cat : menu_categories) {
                CNMenu menu = new CNMenu(cat.getId(), cat.getName());
                menu.addApi2Items(modifierMap, modifierCategoryMap, mapItems(cat.getItems()));
                returnObj.add(menu);
            }
        }
        
        return returnObj;
    }
    
    private HashMap<String, MenuItem> mapItems(MenuItem[] menuItems) { 
        // LinkedHashMap keeps items in array order; a repeated id stays in its first position but
        // holds the last item.
        LinkedHashMap<String, MenuItem> itemMap = new LinkedHashMap<String, MenuItem>();
        
        for (MenuItem item : menuItems) {
            itemMap.put(item.getId(), item);
        }
        
        return itemMap;
    }
    
    private void mapModifierCategories() {
        modifierCategoryMap = new HashMap<String, ModifierCategory>();
        // A missing array leaves an empty map rather than null, so addApi2Items still gets a map.
        if (modifier_categories != null) {
            for (ModifierCategory modCat : modifier_categories) {
                modifierCategoryMap.put(modCat.getId(), modCat);
            }
        }
    }
    
    private void mapModifiers() {
        modifierMap = new HashMap<String, Modifier>();
        if (modifiers != null) {
            for (Modifier mod : modifiers) {
                modifierMap.put(mod.getId(), mod);
            }
        }
    }
}
