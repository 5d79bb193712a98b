/*
 * Holds one catalog tab as read from the provider's tabs table: its id, display name and animation
 * flag. Each setter returns the same object, so a tab can be built in one chained expression.
 */
package com.cylavo.dialer.theme.model;

/**
 * One tab of the theme catalog.
 */
public class TabItem {

    private String id;
    private String name;
    private boolean animated;

    public String getId() {
        return id;
    }

    public TabItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public TabItem setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isAnimated() {
        return animated;
    }

    public TabItem setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }
}
