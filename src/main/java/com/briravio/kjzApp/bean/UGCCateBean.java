/*
 * Holds a two-level topic category tree: each top-level entry carries an id, a name and its list
 * of children. Both levels implement IPickerViewData by returning the name, so a picker can show
 * top-level names and the chosen entry's children.
 */
package com.briravio.kjzApp.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 话题分类（两级）
 */
public class UGCCateBean implements IPickerViewData {

    private int id;
    private String ugcTypeName;
    private List<ChildrenBean> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUgcTypeName() {
        return ugcTypeName;
    }

    public void setUgcTypeName(String ugcTypeName) {
        this.ugcTypeName = ugcTypeName;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    /**
     * The picker label is the type name; a null name gives null text.
     */
    @Override
    public String getPickerViewText() {
        return ugcTypeName;
    }

    /**
     * Has the same id and name as its parent but no children list, so the tree ends at two levels.
     */
    public static class ChildrenBean implements IPickerViewData {

        private int id;
        private String ugcTypeName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUgcTypeName() {
            return ugcTypeName;
        }

        public void setUgcTypeName(String ugcTypeName) {
            this.ugcTypeName = ugcTypeName;
        }

        @Override
        public String getPickerViewText() {
            return ugcTypeName;
        }
    }
}
