/*
 * Plain holder for a second-level category shown as a selectable entry. selected starts false and
 * changes only through setSelected, while id and name stay null until set.
 */
package com.milaren.kuaidian.domains;

public class RecommendCategoryInfo {

    private String id;//二级分类ID

    private String name;//二级分类名字

    private boolean selected;//是否被选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
