/*
 * Registered backend class for ads, with no typed fields beyond the inherited AVObject access.
 */
package com.zalvenex.commonlib.datamodel;

public class Ads extends BaseAVObject {
}
