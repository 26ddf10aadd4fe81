package com.zalvenex.commonlib.commonui;

// the address found by the last location fix (BenbenApplication.mCurrentLocation)
public class AddressUtil {
}
