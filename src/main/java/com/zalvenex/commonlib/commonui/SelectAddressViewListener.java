/*
 * Callback given the picker, whose public fields hold the chosen province and city.
 */
package com.zalvenex.commonlib.commonui;

public interface SelectAddressViewListener {
    void onSelect(SelectAddressView addressView);
}
