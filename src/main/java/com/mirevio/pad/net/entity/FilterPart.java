/*
 * Describes filter menus in three levels. Each Menu holds SubMenus and is tagged with a type, and
 * each SubMenu lists selectable Items, each identified by a string id and a name.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class FilterPart extends JsonEntity {
    public List<Menu> data;

    public static class Menu {
        public List<SubMenu> filterItems;
        public String type;
        public String typeName;
    }

    public static class SubMenu {
        public String filtername;
        public List<Item> filters;
        public String filtertype;
    }

    public static class Item {
        public String id;
        public String name;
    }
}
