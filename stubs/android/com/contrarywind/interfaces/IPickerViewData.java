// Stand-in of the picker-view library (not served by any registry): items implementing this show
// getPickerViewText() on the option wheels.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
