/*
 * Holds a titled list of items with subtitle, description and link text fields, tied to its owner.
 * The text fields start empty instead of null, and the list starts empty and can grow.
 */
package com.melsatec.radio;

import java.util.ArrayList;
import java.util.List;

final class ItemHolder
{

    final ItemOwner owner;
    String title;
    String subtitle;
    String description;
    String link;
    List items;

    ItemHolder(ItemOwner itemowner)
    {
        owner = itemowner;
        title = "";
        subtitle = "";
        description = "";
        link = "";
        items = new ArrayList();
    }
}
