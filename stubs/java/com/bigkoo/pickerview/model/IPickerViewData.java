/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview): an item that names its own wheel text, written for this project from its callers. */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
