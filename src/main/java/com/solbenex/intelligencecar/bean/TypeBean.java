/*
 * Picker item pairing an id with a display name; the picker shows the name returned by
 * getPickerViewText.
 */
package com.solbenex.intelligencecar.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器的数据
 */
public class TypeBean implements IPickerViewData {

    private int id;
    private String name;

    public TypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
