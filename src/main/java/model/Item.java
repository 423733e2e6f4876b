/*
 * Holds the values of one display item and its score, and builds it through a chained builder.
 * Callers set values on ItemBuilder and then call build, which copies the builder's current values
 * into a new Item and remembers that item. Later setScore calls on the same builder also write the
 * score into the remembered item. Every Item field except score and depth is final, so only those
 * two can change after building. Items compare by score, so sorting puts the highest score first,
 * and a missing score counts as 0.
 */
package model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Natural ordering is by descending score, so sorting a list of items with no comparator puts the
 * highest scores first.
 */
public class Item implements Comparable<Item> {
        public final String subtitle;
        public final String title;
        public final int step;
        public final int height;
        public final String icon;
        /**
         * Not final, because setScore on the builder that built this item rewrites it after
         * construction. It stays null when no score was ever set.
         */
        public Double score;
        public final int level;
        public final int size;
        public final String url;
        public final int offset;
        public final int minValue;
        public final int maxValue;
        public final int width;
        public final int color;
        public final String description;
        public final List<Integer> ids;
        public final String caption;
        public final double scale;
        public final boolean enabled;
        public final String label;
        public final int count;
        public final int priority;
        public final boolean selected;
        public final boolean visible;
        /**
         * Not final, so callers can change it on a built item. The builder leaves it at 0 unless
         * setDepth is called.
         */
        public int depth;

        /**
         * Takes a snapshot of the builder's fields at build time. Apart from score through
         * setScore, later setter calls on the builder do not reach this item. Fields that were
         * never set keep Java defaults: 0, false or null.
         */
        Item(ItemBuilder builder) {
            this.subtitle = builder.subtitle;
            this.title = builder.title;
            this.color = builder.color;
            this.score = builder.score;
            this.width = builder.width;
            this.height = builder.height;
            this.level = builder.level;
            this.step = builder.step;
            this.url = builder.url;
            this.size = builder.size;
            this.maxValue = builder.maxValue;
            this.count = builder.count;
            this.priority = builder.priority;
            this.description = builder.description;
            this.minValue = builder.minValue;
            this.enabled = builder.enabled;
            this.caption = builder.caption;
            this.ids = builder.ids;
            this.icon = builder.icon;
            this.visible = builder.visible;
            this.selected = builder.selected;
            this.label = builder.label;
            this.scale = builder.scale;
            this.offset = builder.offset;
            this.depth = builder.depth;
        }

        /**
         * The arguments are swapped relative to ascending order. If this has 0.8 and o has 0.3,
         * Double.compare(0.3, 0.8) is negative, so this sorts before o. Double.compare ranks NaN
         * above every number, so an item scored NaN sorts first.
         */
        @Override
        public int compareTo(@NonNull Item o) {
            // An item built without a score ranks as a score of 0.
            return Double.compare(o.score == null ? 0 : o.score, this.score == null ? 0 : this.score);
        }

        /**
         * A score of 0 or below counts as absent. An item whose score was set to 0.0 returns false
         * just as a null score does.
         */
        public boolean hasScore() {
            return this.score != null && this.score > 0;
        }

        /**
         * Each setter returns this so calls can be chained, and the last value set for a field
         * wins.
         */
        public static final class ItemBuilder {
            private String subtitle;
            private String title;
            private int type;
            private int color;
            /**
             * Boxed so that "no score" stays null rather than 0 until setScore is called.
             */
            private Double score;
            private int width;
            private int height;
            private int level;
            private int step;
            private String url;
            private int size;
            private int maxValue;
            /**
             * Public, unlike the other builder fields, so callers can assign it directly as well
             * as through setCount.
             */
            public int count;
            private int priority;
            private String description;
            private int minValue;
            private boolean enabled;
            private String caption;
            private List<Integer> ids;
            private String icon;
            private boolean visible;
            private int[] sizes;
            private boolean selected;
            private String label;
            private double scale;
            /**
             * The item from the most recent build call, or null before the first call; setScore is
             * the only method that reads it.
             */
            private Item item;
            private int padding;
            private int offset;
            private int margin;
            private int depth;
            private int weight;
            private int gap;
            private int order;

            public ItemBuilder setPriority(int priority) {
                this.priority = priority;
                return this;
            }

            public ItemBuilder setDescription(String description) {
                this.description = description;
                return this;
            }

            public ItemBuilder setDepth(int depth) {
                this.depth = depth;
                return this;
            }

            public ItemBuilder setSubtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public ItemBuilder setOffset(int offset) {
                this.offset = offset;
                return this;
            }

            public ItemBuilder setMargin(int margin) {
                this.margin = margin;
                return this;
            }

            public ItemBuilder setSize(int size) {
                this.size = size;
                return this;
            }

            public ItemBuilder setHeight(int height) {
                this.height = height;
                return this;
            }

            public ItemBuilder setWeight(int weight) {
                this.weight = weight;
                return this;
            }

            public ItemBuilder setGap(int gap) {
                this.gap = gap;
                return this;
            }

            public ItemBuilder setWidth(int width) {
                this.width = width;
                return this;
            }

            public ItemBuilder setLevel(int level) {
                this.level = level;
                return this;
            }

            public ItemBuilder setScale(double scale) {
                this.scale = scale;
                return this;
            }

            public ItemBuilder setOrder(int order) {
                this.order = order;
                return this;
            }

            /**
             * Writes the score into the builder and, once build has run, into the last built item
             * as well. A builder reused to build several items updates only the newest one, and
             * passing null clears the score in both places.
             */
            public ItemBuilder setScore(Double score) {
                this.score = score;
                // Keep an already built item in sync
                if(this.item != null) {
                    this.item.score = score;
                }

                return this;
            }

            public ItemBuilder setIcon(String icon) {
                this.icon = icon;
                return this;
            }

            public ItemBuilder setVisible(boolean visible) {
                this.visible = visible;
                return this;
            }

            public ItemBuilder setSizes(int[] sizes) {
                this.sizes = sizes;
                return this;
            }

            /**
             * Each call creates a new Item and replaces the remembered one. Items from earlier
             * calls keep their old score when setScore is called afterwards.
             */
            public Item build() {
                this.item = new Item(this);
                return this.item;
            }

            public ItemBuilder setColor(int color) {
                this.color = color;
                return this;
            }

            public ItemBuilder setCaption(String caption) {
                this.caption = caption;
                return this;
            }

            public ItemBuilder setSelected(boolean selected) {
                this.selected = selected;
                return this;
            }

            public ItemBuilder setType(int type) {
                this.type = type;
                return this;
            }

            public ItemBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ItemBuilder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public ItemBuilder setCount(int count) {
                this.count = count;
                return this;
            }

            public ItemBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            public ItemBuilder setPadding(int padding) {
                this.padding = padding;
                return this;
            }

            public ItemBuilder setUrl(String url) {
                this.url = url;
                return this;
            }
        }
    }
